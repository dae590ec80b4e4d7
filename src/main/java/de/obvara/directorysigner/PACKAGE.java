/*
 * Holds this package's message bundle, which SecureDirectoryTools uses for its texts.
 */
package de.obvara.directorysigner;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
