/*
 * Provides one shared logger, named after this package, for its classes.
 */
package de.obvara.jnicallin.generic.swt;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public static final ILogger Log = LogTools.getLogger("de.obvara.jnicallin.generic.swt");

}
