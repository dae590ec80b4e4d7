/*
 * Holds the message bundle and the logger for this package, both made from this class once, when
 * it is first loaded.
 */
package de.obvara.security.device.ais.signer;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	final static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	protected static final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
