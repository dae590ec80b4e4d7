/*
 * Gives classes in this package one shared logger, fetched once.
 */
package de.obvara.pimi.client;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	static public final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
