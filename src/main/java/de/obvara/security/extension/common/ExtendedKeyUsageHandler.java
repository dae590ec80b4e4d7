package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;

/**
 * Evaluate the ExtendedKeyUsage extension
 * 
 * 
 */
public class ExtendedKeyUsageHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public String getLabel() {
		return Msg.getString("ExtendedKeyUsageHandler.Label");
	}

	public String getOID() {
		return "2.5.29.37";
	}

	public String getStringValue(X509Extension ext) throws IOException {
		ExtendedKeyUsage extKeyUsage = ExtendedKeyUsage
				.getInstance(CertificateTools.getExtensionValue(ext, getOID()));
		// A missing extension gives null rather than an empty string.
		if (extKeyUsage == null) {
			return null;
		}
		// Output order follows the checks below, not the order of purposes in the extension.
		// Purposes outside this list produce no line, so an extension holding only unlisted OIDs
		// renders as "".
		StringBuilder sb = new StringBuilder();
		if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.anyExtendedKeyUsage)) {
			// anyExtendedKeyUsage is reported in addition to any specific purposes that are also
			// present.
			sb.append("Any extended key usage").append(StringTools.LS); //$NON-NLS-1$
		}
		if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_clientAuth)) {
			sb.append("Client authentication").append(StringTools.LS); //$NON-NLS-1$
		}
		if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_codeSigning)) {
			sb.append("Code signing").append(StringTools.LS); //$NON-NLS-1$
		}
		if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_emailProtection)) {
			sb.append("Email protection").append(StringTools.LS); //$NON-NLS-1$
		}
		if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_ipsecEndSystem)) {
			sb.append("ipsec end system").append(StringTools.LS); //$NON-NLS-1$
		}
		if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_ipsecTunnel)) {
			sb.append("ipsec tunnel").append(StringTools.LS); //$NON-NLS-1$
		}
		if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_ipsecUser)) {
			sb.append("ipsec user").append(StringTools.LS); //$NON-NLS-1$
		}
		if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)) {
			sb.append("OCSP signing").append(StringTools.LS); //$NON-NLS-1$
		}
		if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_serverAuth)) {
			sb.append("Server authentication").append(StringTools.LS); //$NON-NLS-1$
		}
		if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_smartcardlogon)) {
			sb.append("Smartcard logon").append(StringTools.LS); //$NON-NLS-1$
		}
		if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_timeStamping)) {
			sb.append("Timestamp signing").append(StringTools.LS); //$NON-NLS-1$
		}
		// Every line ends with StringTools.LS, the last included. With clientAuth and serverAuth
		// present, the result is "Client authentication" LS "Server authentication" LS.
		return sb.toString();
	}
}
