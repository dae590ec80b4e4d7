/*
 * Renders the audit identity extension as hex text for display, alongside a localized label from
 * the package message bundle.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.util.encoders.Hex;

/**
 * Evaluate the audit identity extension (1.3.6.1.5.5.7.1.4).
 */
public class AuditIdentityHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("AuditIdentityHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "1.3.6.1.5.5.7.1.4"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		// The lookup uses this handler's own OID, and a null result means the extension is absent,
		// which is passed on as null.
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		// The value must be an OCTET STRING, and its raw bytes become lowercase hex; for example,
		// bytes 0x0A 0xFF give "0aff".
		return Hex.toHexString(ASN1OctetString.getInstance(value).getOctets());
	}
}
