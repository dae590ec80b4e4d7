/*
 * Holds one logger shared by the package's classes for GUI-thread errors.
 */
package de.obvara.swt.linux_gtk;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public final static ILogger Log = LogTools.getLogger(PACKAGE.class);
}
