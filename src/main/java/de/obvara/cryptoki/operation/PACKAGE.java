/*
 * Holds the package-wide logger that classes here read as PACKAGE.Log.
 */
package de.obvara.cryptoki.operation;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
