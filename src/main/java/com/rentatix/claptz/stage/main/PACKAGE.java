package com.rentatix.claptz.stage.main;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Holds the logger of this package.
 */
class PACKAGE {

	/**
	 * A single logger for the whole package, shared by CommonStage and StageCommandline.
	 */
	public static final ILogger Log = LogTools.getLogger("com.rentatix.claptz.stage"); //$NON-NLS-1$

}
