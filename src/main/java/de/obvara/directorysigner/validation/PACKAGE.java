/*
 * Holds this package's message bundle, looked up by PACKAGE.class.
 */
package de.obvara.directorysigner.validation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
