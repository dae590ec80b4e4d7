/*
 * Holds this package's message bundle, looked up once through this class.
 */
package com.rentatix.document.unavailable;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

public class PACKAGE {

	final public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
