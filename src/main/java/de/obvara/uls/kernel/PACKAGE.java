package de.obvara.uls.kernel;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Message bundle and logger of the ULS kernel, shared by the ULS container packages.
 */
public class PACKAGE {

	/**
	 * Public so the container packages outside the kernel can use the same bundle and logger.
	 */
	static public final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	static public final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
