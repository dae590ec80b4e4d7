package de.obvara.security.extension.common;

import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

/**
 * Evaluate the NoRevAvail extension
 * 
 * 
 */
public class NoRevAvailHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public String getLabel() {
		return Msg.getString("NoRevAvailHandler.Label");
	}

	public String getOID() {
		return "2.5.29.56";
	}

	public String getStringValue(X509Extension ext) throws IOException {
		// This override adds nothing and only delegates to the superclass.
		return super.getStringValue(ext);
	}
}
