package de.obvara.security.smartcard.product.dtrust.v34;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Provide access to a possible package local logging facility
 * 
 */
class PACKAGE {
	/** logger instance for this package */
	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
