/*
 * Holds the one logger, named after this package, that every class here shares.
 */
package de.obvara.jnicallin.generic;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
	public static final ILogger Log = LogTools
			.getLogger("de.obvara.jnicallin.generic"); //$NON-NLS-1$

}
