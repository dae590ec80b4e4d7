/*
 * Holds the package's shared message bundle, which the debug-card cardlets use to look up their
 * prompt texts by key.
 */
package de.obvara.security.smartcard.cardlet.debugcard;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
