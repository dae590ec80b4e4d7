package de.obvara.cryptoki.device.keystore;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * The package scope log adapter.
 */
class PACKAGE {
	/**
	 * One logger shared by the keystore package classes.
	 */
	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
