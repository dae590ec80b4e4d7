/*
 * Holds the package's message bundle and logger, both looked up for this class once, when it is
 * first loaded.
 */
package de.obvara.security.device.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public static IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	final static public ILogger Log = LogTools.getLogger(PACKAGE.class);

}
