package de.obvara.security.device.demo.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Holds the message bundle and logger shared by this package.
 */
class PACKAGE {
	/** Localized messages for this package */
	static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/** Central logger instance for this package */
	public final static ILogger Log = LogTools.getLogger(PACKAGE.class);
}
