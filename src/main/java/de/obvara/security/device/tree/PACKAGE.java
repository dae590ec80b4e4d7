/*
 * Holds the message bundle and logger shared by this package's classes, both looked up by this
 * class once when it is loaded.
 */
package de.obvara.security.device.tree;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
	static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
	
	public final static ILogger Log = LogTools.getLogger(PACKAGE.class);

}
