/*
 * Holds the logger that classes in this package send their warnings through.
 */
package de.obvara.ais;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
