/*
 * Supplies only a localized label and the OID for the biometric information extension; the text
 * value is left to the inherited CommonX509ExtensionHandler.
 */
package de.obvara.security.extension.common;

import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;

/**
 * Evaluate the biometric information extension (1.3.6.1.5.5.7.1.2).
 */
public class BiometricInfoHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("BiometricInfoHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "1.3.6.1.5.5.7.1.2"; //$NON-NLS-1$
	}
}
