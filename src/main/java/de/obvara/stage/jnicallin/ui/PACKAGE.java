/*
 * Holds the message bundle that classes in this package use to look up their texts.
 */
package de.obvara.stage.jnicallin.ui;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Class to hold internationalization helpers
 */
class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
