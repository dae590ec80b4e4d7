/*
 * Renders the CRL distribution points extension as text, one line per name found in the
 * distribution points. The extension is fetched by this handler's OID through CertificateTools and
 * parsed with Bouncy Castle, and general names are formatted by CertificateTools.toString. An
 * absent extension yields null.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Evaluate the CRL distribution points extension (2.5.29.31).
 */
public class CRLDistributionPointsHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("CRLDistributionPointsHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.31"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (DistributionPoint dp : CRLDistPoint.getInstance(value).getDistributionPoints()) {
			// A point without a distribution point name, carrying only reasons or a CRL issuer,
			// adds nothing to the output.
			DistributionPointName dpn = dp.getDistributionPoint();
			// A full name is a GeneralNames list and is printed one name per line.
			if (dpn != null && dpn.getType() == DistributionPointName.FULL_NAME) {
				for (GeneralName name : GeneralNames.getInstance(dpn.getName()).getNames()) {
					sb.append(CertificateTools.toString(name)).append(StringTools.LS);
				}
			} else if (dpn != null) {
				// The other name form, a name relative to the CRL issuer, is appended through its
				// ASN.1 toString.
				sb.append(dpn.getName()).append(StringTools.LS);
			}
		}
		// If no point has a name, the result is an empty string, not null.
		return sb.toString();
	}
}
