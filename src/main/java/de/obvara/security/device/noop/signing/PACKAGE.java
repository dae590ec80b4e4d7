/*
 * Gives the package's classes one shared message bundle and logger, both looked up for this class
 * when it is initialized.
 */
package de.obvara.security.device.noop.signing;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * The package specific translation class
 * 
 */
class PACKAGE {

	/**
	 * Not final, so unlike Log it can be reassigned.
	 */
	static public IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	static public final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
