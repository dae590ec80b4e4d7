package de.obvara.stage.security.device.pkcs11.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Holds the message bundle and logger of this package.
 */
class PACKAGE {

	/**
	 * Looked up with this class as key, so every class of the package shares this one bundle.
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	/**
	 * One logger for the whole package, obtained with this class as key.
	 */
	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
