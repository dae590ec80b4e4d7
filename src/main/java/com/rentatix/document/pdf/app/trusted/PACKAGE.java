/*
 * Holds the package-wide message bundle and logger, each obtained once for PACKAGE.class and used
 * by the collectors.
 */
package com.rentatix.document.pdf.app.trusted;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
	static public IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	static public final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
