/*
 * Holds the logger named "de.obvara.jnicallin" that InitialContext and JavaContext share.
 */
package de.obvara.jnicallin;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	static public final ILogger Log = LogTools.getLogger("de.obvara.jnicallin");

}
