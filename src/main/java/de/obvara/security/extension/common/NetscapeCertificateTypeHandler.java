/*
 * Decodes the Netscape certificate type bit string into one English line per set flag, checking
 * the eight flags of its first byte.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.DERBitString;

/**
 * Evaluate the NetscapeCertificateType extension
 * 
 * 
 */
public class NetscapeCertificateTypeHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public String getLabel() {
		return Msg.getString("NetscapeCertificateTypeHandler.Label"); //$NON-NLS-1$
	}

	public String getOID() {
		return "2.16.840.1.113730.1.1";
	}

	public String getStringValue(X509Extension ext) throws IOException {
		DERBitString certType = DERBitString.getInstance(CertificateTools
				.getExtensionValue(ext, getOID()));
		// A missing extension gives null.
		if (certType == null) {
			return null;
		}
		// intValue puts the first byte of the bit string in the low-order byte, so the string's
		// first bit maps to 0x80. SSL server plus S/MIME gives first byte 0x60 and two lines. Bits
		// beyond the first byte are not checked.
		int bits = certType.intValue();
		StringBuilder sb = new StringBuilder();
		if ((bits & 0x80) != 0) {
			sb.append("SSL client").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((bits & 0x40) != 0) {
			sb.append("SSL server").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((bits & 0x20) != 0) {
			sb.append("S/MIME").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((bits & 0x10) != 0) {
			sb.append("Object signing").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((bits & 0x8) != 0) {
			sb.append("Reserved").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((bits & 0x4) != 0) {
			sb.append("SSL CA").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((bits & 0x2) != 0) {
			sb.append("S/MIME CA").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((bits & 0x1) != 0) {
			sb.append("Object signing CA").append(StringTools.LS); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
