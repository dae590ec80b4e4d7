/*
 * Holds the message bundle for this package, created once when the class loads and shared through
 * the classes' Msg fields.
 */
package de.obvara.stage.trusted.image.app;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
