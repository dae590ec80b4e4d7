/*
 * Supplies only a localized label and the OID for the target information extension; the text value
 * is left to the inherited CommonX509ExtensionHandler.
 */
package de.obvara.security.extension.common;

import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;

/**
 * Evaluate the target information of attribute certificates extension (2.5.29.55).
 */
public class TargetsHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("TargetsHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.55"; //$NON-NLS-1$
	}
}
