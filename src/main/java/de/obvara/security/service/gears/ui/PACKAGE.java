/*
 * Loads the message bundle for this package, from which the properties page reads its localized
 * texts.
 */
package de.obvara.security.service.gears.ui;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Localization Messages
 */
class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
