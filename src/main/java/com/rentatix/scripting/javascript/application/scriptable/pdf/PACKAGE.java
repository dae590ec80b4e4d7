/*
 * Holds the logger shared by this package's classes, created once at load.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
