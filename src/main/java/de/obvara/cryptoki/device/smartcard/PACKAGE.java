/*
 * Holds one logger shared by classes in this package.
 */
package de.obvara.cryptoki.device.smartcard;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
