/*
 * Supplies the package's message bundle, looked up through this class.
 */
package com.rentatix.aspect.renderers;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
