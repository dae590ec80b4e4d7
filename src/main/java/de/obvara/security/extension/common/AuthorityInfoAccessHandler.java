/*
 * Renders the authority information access extension as text, one line per access description,
 * giving the method name and then the location. The extension is fetched by this handler's OID
 * through CertificateTools and parsed with Bouncy Castle, and each location is formatted by
 * CertificateTools.toString. An absent extension yields null.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;

/**
 * Evaluate the authority information access (OCSP responders and CA issuer locations) extension (1.3.6.1.5.5.7.1.1).
 */
public class AuthorityInfoAccessHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("AuthorityInfoAccessHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "1.3.6.1.5.5.7.1.1"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Entries appear in their encoded order, and an empty sequence yields an empty string
		// rather than null.
		for (AccessDescription ad : AuthorityInformationAccess.getInstance(value).getAccessDescriptions()) {
			String method = ad.getAccessMethod().getId();
			// Only OCSP and CA issuers get short names; any other access method stays as its
			// dotted OID.
			if (AccessDescription.id_ad_ocsp.equals(ad.getAccessMethod())) {
				method = "OCSP"; //$NON-NLS-1$
			} else if (AccessDescription.id_ad_caIssuers.equals(ad.getAccessMethod())) {
				method = "CA Issuers"; //$NON-NLS-1$
			}
			// Every line ends with StringTools.LS, so a non-empty result also ends with a
			// separator, for example "OCSP: " + location + LS.
			sb.append(method).append(": ").append(CertificateTools.toString(ad.getAccessLocation())) //$NON-NLS-1$
					.append(StringTools.LS);
		}
		return sb.toString();
	}
}
