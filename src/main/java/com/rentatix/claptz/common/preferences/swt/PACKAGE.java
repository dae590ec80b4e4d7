package com.rentatix.claptz.common.preferences.swt;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Holds the logger of this package.
 */
class PACKAGE {

	/**
	 * The logger name leaves out the swt segment of this package.
	 */
	public static final ILogger Log = LogTools.getLogger("com.rentatix.claptz.common.preferences"); //$NON-NLS-1$

}
