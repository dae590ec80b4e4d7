package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.x509.IssuingDistributionPoint;

/**
 * Evaluate the IssuingDistributionPoint extension
 * 
 * 
 */
public class IssuingDistributionPointHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public String getLabel() {
		return Msg.getString("IssuingDistributionPointHandler.Label");
	}

	public String getOID() {
		return "2.5.29.28";
	}

	public String getStringValue(X509Extension ext) throws IOException {
		// The OID literal repeats getOID(), so both must be changed together.
		IssuingDistributionPoint dp = IssuingDistributionPoint
				.getInstance(CertificateTools.getExtensionValue(ext,
						"2.5.29.28"));
		// A missing extension gives null.
		if (dp == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Each line reads like "Indirect CRL: false" followed by StringTools.LS.
		sb.append("Indirect CRL: ").append(dp.isIndirectCRL()).append(
				StringTools.LS);//$NON-NLS-1$
		sb.append("Only CA certs: ").append(dp.onlyContainsCACerts()).append(
				StringTools.LS);//$NON-NLS-1$
		sb.append("Only user certs: ").append(dp.onlyContainsUserCerts())
				.append(StringTools.LS);//$NON-NLS-1$
		sb.append("Only attribute certs: ").append(
				dp.onlyContainsAttributeCerts()).append(StringTools.LS);//$NON-NLS-1$
		return sb.toString();
	}
}
