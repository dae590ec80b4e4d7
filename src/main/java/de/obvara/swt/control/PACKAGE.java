/*
 * Loads the message bundle the package's controls use for their label texts.
 */
package de.obvara.swt.control;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package-wide message bundle.
 */
class PACKAGE {

	static public final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
