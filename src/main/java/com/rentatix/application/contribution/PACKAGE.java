/*
 * Holds the logger shared by the contribution package's classes.
 */
package com.rentatix.application.contribution;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
