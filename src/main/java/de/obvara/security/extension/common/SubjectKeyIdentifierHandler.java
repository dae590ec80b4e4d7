/*
 * Renders the subject key identifier extension as lowercase hex. The extension is fetched by this
 * handler's OID through CertificateTools, and an absent extension yields null.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.util.encoders.Hex;

/**
 * Evaluate the subject key identifier extension (2.5.29.14).
 */
public class SubjectKeyIdentifierHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("SubjectKeyIdentifierHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.14"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		// The value is a bare OCTET STRING key identifier. Every byte becomes two hex characters;
		// for example, a 20-byte identifier becomes 40 characters.
		return Hex.toHexString(SubjectKeyIdentifier.getInstance(value).getKeyIdentifier());
	}
}
