/*
 * Renders the basic constraints extension as text: the CA flag and, if encoded, the path length
 * limit. The extension is fetched by this handler's OID through CertificateTools, and an absent
 * extension yields null.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.BasicConstraints;

/**
 * Evaluate the basic constraints extension (2.5.29.19).
 */
public class BasicConstraintsHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("BasicConstraintsHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.19"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		BasicConstraints bc = BasicConstraints.getInstance(value);
		StringBuilder sb = new StringBuilder();
		// The CA flag is always printed, so an encoding without the flag reads "CA: false".
		sb.append("CA: ").append(bc.isCA()); //$NON-NLS-1$
		// The path length goes on a second line only when it is encoded, for example "CA: true" LS
		// "Path length: 0". There is no trailing separator.
		if (bc.getPathLenConstraint() != null) {
			sb.append(StringTools.LS).append("Path length: ").append(bc.getPathLenConstraint()); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
