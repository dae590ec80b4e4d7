package de.obvara.cryptoki.device.dispatch;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * The package scope log adapter.
 */
class PACKAGE {
	/**
	 * One logger shared by every class in this package, keyed on this class.
	 */
	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
