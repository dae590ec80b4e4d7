package de.obvara.uls.container;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * A placeholder for generic package infos.
 */
class PACKAGE {
  /**
   * Shared logger for the container package; the other classes here keep it in their own static
   * field.
   */
  public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
