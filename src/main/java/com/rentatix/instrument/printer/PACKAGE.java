/*
 * Supplies this package's message bundle, looked up once when the class loads.
 */
package com.rentatix.instrument.printer;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
