/*
 * Renders the authority key identifier extension as text: the key identifier, the issuer names and
 * the issuer serial number, each on its own line. The extension is fetched by this handler's OID
 * through CertificateTools, and an absent extension yields null.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.util.encoders.Hex;

/**
 * Evaluate the authority key identifier extension (2.5.29.35).
 */
public class AuthorityKeyIdentifierHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("AuthorityKeyIdentifierHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.35"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.getInstance(value);
		StringBuilder sb = new StringBuilder();
		// Each of the three fields is optional and is printed only when present, so an extension
		// with none of them yields an empty string.
		if (aki.getKeyIdentifier() != null) {
			// The key identifier is shown as lowercase hex, followed by a line separator.
			sb.append(Hex.toHexString(aki.getKeyIdentifier())).append(StringTools.LS);
		}
		if (aki.getAuthorityCertIssuer() != null) {
			// Each issuer general name is formatted by CertificateTools.toString on a separate
			// line.
			for (GeneralName name : aki.getAuthorityCertIssuer().getNames()) {
				sb.append(CertificateTools.toString(name)).append(StringTools.LS);
			}
		}
		if (aki.getAuthorityCertSerialNumber() != null) {
			// The serial number is printed in lowercase hex without a prefix; for example, 255
			// becomes "ff".
			sb.append(aki.getAuthorityCertSerialNumber().toString(16)).append(StringTools.LS);
		}
		return sb.toString();
	}
}
