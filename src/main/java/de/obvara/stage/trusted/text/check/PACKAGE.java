package de.obvara.stage.trusted.text.check;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Holds the message bundle and the logger of this package.
 */
public class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	/**
	 * This logger is named by a literal string, which must follow any rename of the package.
	 */
	public static final ILogger Log = LogTools.getLogger("de.obvara.stage.trusted.text.check"); //$NON-NLS-1$

	private PACKAGE() {
	}

}
