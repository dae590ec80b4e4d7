/*
 * Provides one static logger for this package, obtained from LogTools.
 */
package de.obvara.security.device.gears.app.signature;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
  public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
