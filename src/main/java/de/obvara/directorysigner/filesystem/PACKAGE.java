/*
 * Holds this package's message bundle, looked up once by class.
 */
package de.obvara.directorysigner.filesystem;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
