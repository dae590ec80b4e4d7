/*
 * Supplies the message bundle for this package, made once from this class when it is first loaded.
 */
package de.obvara.security.device.ais.timestamp;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	final static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
