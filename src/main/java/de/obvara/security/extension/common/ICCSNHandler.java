/*
 * Renders the ISIS-MTT ICCSN extension as hex text of its octet-string contents. The static
 * getICCSN lets callers read the value without a handler instance, and getStringValue simply
 * delegates to it.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;

/**
 * Evaluate the ICCSN (isismtt integrated circuit) extension
 * 
 * 
 */
public class ICCSNHandler extends CommonX509ExtensionHandler {
	/**
	 * The OID comes from the BouncyCastle constant rather than a literal.
	 */
	private static final String ICCSN = ISISMTTObjectIdentifiers.id_isismtt_at_iCCSN
			.getId();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static String getICCSN(X509Extension ext) throws IOException {
		// The cast requires the parsed value to be an octet string; any other ASN.1 type throws
		// ClassCastException.
		ASN1OctetString iccsn = (ASN1OctetString) CertificateTools
				.getExtensionValue(ext, ICCSN);
		if (iccsn == null) {
			return null;
		}
		// Only the octet contents are converted, not the DER tag and length.
		return HexTools.bytesToHexString(iccsn.getOctets());
	}

	public String getLabel() {
		return Msg.getString("ICCSNHandler.Label");
	}

	public String getOID() {
		return ICCSN;
	}

	public String getStringValue(X509Extension ext) throws IOException {
		return getICCSN(ext);
	}
}
