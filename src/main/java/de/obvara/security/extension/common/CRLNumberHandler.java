/*
 * Renders the CRL number extension as a decimal string, fetching it by this handler's OID through
 * CertificateTools; an absent extension yields null.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Evaluate the CRL number extension (2.5.29.20).
 */
public class CRLNumberHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("CRLNumberHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.20"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		// The value must be an INTEGER, and it is printed through BigInteger, so a large CRL
		// number such as 12345678901234567890 is not truncated.
		return ASN1Integer.getInstance(value).getValue().toString();
	}
}
