/*
 * Loads this package's message bundle once, keyed by the PACKAGE class.
 */
package de.obvara.stage.jnicallin.cryptoki.ui;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
