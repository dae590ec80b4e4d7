package de.obvara.security.digest;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Holds the logger of this package.
 */
class PACKAGE {

	/**
	 * Created once when the class loads and shared by the whole package.
	 */
	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
