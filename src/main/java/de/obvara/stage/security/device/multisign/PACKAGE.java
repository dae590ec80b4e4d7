package de.obvara.stage.security.device.multisign;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Holds the message bundle of this package.
 */
class PACKAGE {

	/**
	 * Looked up with this class as key, so every class of the package shares this one bundle.
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
