/*
 * Reports "true" or "false" depending only on whether the OCSP no-check extension is present; its
 * content is never parsed.
 */
package de.obvara.security.extension.common;

import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

/**
 * Evaluate the OCSPNocheck extension
 * 
 * 
 */
public class OCSPNocheckHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public String getLabel() {
		return Msg.getString("OCSPNocheckHandler.Label");
	}

	public String getOID() {
		return "1.3.6.1.5.5.7.48.1.5";
	}

	public String getStringValue(X509Extension ext) throws IOException {
		// Reads the raw extension bytes directly. Unlike the sibling handlers, this method never
		// returns null.
		if (ext.getExtensionValue(getOID()) == null) {
			return "false"; //$NON-NLS-1$
		} else {
			return "true"; //$NON-NLS-1$
		}
	}
}
