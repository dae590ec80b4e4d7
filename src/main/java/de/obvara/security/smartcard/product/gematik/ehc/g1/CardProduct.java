/*
 * A card product built on CiCardProduct that keeps the package message bundle in a static field.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.tools.message.IMessageBundle;

public class CardProduct extends CiCardProduct {

	static private final IMessageBundle Msg = PACKAGE.Messages;

}
