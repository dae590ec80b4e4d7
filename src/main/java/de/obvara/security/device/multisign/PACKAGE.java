/*
 * Holds the message bundle and logger that the classes of this package share through their static
 * fields.
 */
package de.obvara.security.device.multisign;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	protected static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
