package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * Evaluate the DeltaCRLIndicator extension
 * 
 * 
 */
public class DeltaCRLIndicatorHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public String getLabel() {
		return Msg.getString("DeltaCRLIndicatorHandler.Label");
	}

	public String getOID() {
		return "2.5.29.27";
	}

	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Integer crlNumber = ASN1Integer
				.getInstance(CertificateTools.getExtensionValue(ext, getOID()));
		// Null here means the extension value was not found, and the handler reports null.
		if (crlNumber == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("BaseCRLNumber: ").append(
				crlNumber.getPositiveValue().toString()).append(StringTools.LS);
		return sb.toString();
	}
}
