/*
 * Renders the subject alternative names extension as text, one general name per line. The
 * extension is fetched by this handler's OID through CertificateTools, and an absent extension
 * yields null.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Evaluate the subject alternative names extension (2.5.29.17).
 */
public class SubjectAltNamesHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("SubjectAltNamesHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.17"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Names keep their encoded order and are each rendered by CertificateTools.toString,
		// followed by StringTools.LS, so a non-empty result ends with a separator.
		for (GeneralName name : GeneralNames.getInstance(value).getNames()) {
			sb.append(CertificateTools.toString(name)).append(StringTools.LS);
		}
		return sb.toString();
	}
}
