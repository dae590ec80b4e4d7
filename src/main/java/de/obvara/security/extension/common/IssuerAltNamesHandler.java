package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Evaluate the IssuerAltNames extension
 * 
 * 
 */
public class IssuerAltNamesHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public String getLabel() {
		return Msg.getString("IssuerAltNamesHandler.Label");
	}

	public String getOID() {
		return "2.5.29.18";
	}

	public String getStringValue(X509Extension ext) throws IOException {
		GeneralNames names = GeneralNames.getInstance(CertificateTools
				.getExtensionValue(ext, getOID()));
		// Unlike most sibling handlers, an absent or empty extension yields "" rather than null.
		StringBuilder sb = new StringBuilder();
		if (names != null) {
			GeneralName[] gnames = names.getNames();
			// Guards against a null array; an empty array simply appends nothing.
			if (gnames != null) {
				for (int i = 0; i < gnames.length; i++) {
					sb.append(CertificateTools.toString(gnames[i])).append(
							StringTools.LS);
				}
			}
		}
		return sb.toString();
	}
}
