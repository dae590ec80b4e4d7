package de.obvara.tools.swt;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Shared message bundle and logger for this package, resolved once from the package of this
 * class.
 */
class PACKAGE {
	/**
	 * Both are created on first use of this class by any class in the package.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	static public final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
