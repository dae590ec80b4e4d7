/*
 * Renders the validity model extension as a short word or an OID. The value is parsed through
 * ValidityModel, and an absent extension yields null.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Evaluate the validity model (Common PKI) extension (1.3.6.1.4.1.8301.3.5).
 */
public class ValidityModelHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("ValidityModelHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "1.3.6.1.4.1.8301.3.5"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		ValidityModel model = ValidityModel.getInstance(value);
		// The chain model id maps to "chain" and the shell model id to "shell".
		if (model.isChainModel()) {
			return "chain"; //$NON-NLS-1$
		}
		if (model.isShellModel()) {
			return "shell"; //$NON-NLS-1$
		}
		// Any other id is returned as its dotted OID. The info element is never shown.
		return model.getId();
	}
}
