package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * Evaluate KeyUsage extension values
 * 
 * 
 */
public class KeyUsageHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public String getLabel() {
		return Msg.getString("KeyUsageHandler.Label");
	}

	public String getOID() {
		return "2.5.29.15";
	}

	public String getStringValue(X509Extension ext) throws IOException {
		KeyUsage keyUsage = KeyUsage.getInstance(CertificateTools
				.getExtensionValue(ext, getOID()));
		// A missing extension gives null.
		if (keyUsage == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Each check tests a single usage bit independently. With digitalSignature and
		// keyEncipherment set, the result is "Digital signature" LS "Encipherment" LS.
		if (keyUsage.hasUsages(KeyUsage.digitalSignature)) {
			sb.append("Digital signature").append(StringTools.LS);
		}
		if (keyUsage.hasUsages(KeyUsage.nonRepudiation)) {
			sb.append("Non-repudiation").append(StringTools.LS);
		}
		if (keyUsage.hasUsages(KeyUsage.keyEncipherment)) {
			sb.append("Encipherment").append(StringTools.LS);
		}
		if (keyUsage.hasUsages(KeyUsage.dataEncipherment)) {
			sb.append("Data encipherment").append(StringTools.LS);
		}
		if (keyUsage.hasUsages(KeyUsage.keyAgreement)) {
			sb.append("Agreement").append(StringTools.LS);
		}
		if (keyUsage.hasUsages(KeyUsage.keyCertSign)) {
			sb.append("Certificate signing").append(StringTools.LS);
		}
		if (keyUsage.hasUsages(KeyUsage.cRLSign)) {
			sb.append("CRL signing").append(StringTools.LS);
		}
		if (keyUsage.hasUsages(KeyUsage.encipherOnly)) {
			sb.append("Encipher only").append(StringTools.LS);
		}
		if (keyUsage.hasUsages(KeyUsage.decipherOnly)) {
			sb.append("Decipher only").append(StringTools.LS);
		}
		// An extension with no bits set renders as "".
		return sb.toString();
	}
}
