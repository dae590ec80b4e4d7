/*
 * Gives the classes of this package one shared static logger.
 */
package de.obvara.security.smartcard.product.dtrust.v31;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
