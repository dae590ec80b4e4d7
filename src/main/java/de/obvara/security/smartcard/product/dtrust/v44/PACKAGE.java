/*
 * Holds one logger for the whole package, created from this class.
 */
package de.obvara.security.smartcard.product.dtrust.v44;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
	static public final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
