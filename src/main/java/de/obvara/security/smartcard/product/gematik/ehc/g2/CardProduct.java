/*
 * Subclass of CiCardProduct that adds no behaviour of its own, only a private reference to the
 * package message bundle.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g2;

import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.tools.message.IMessageBundle;

public class CardProduct extends CiCardProduct {

	private static final IMessageBundle Msg = PACKAGE.Messages;

}
