/*
 * Renders the policy mappings extension as text, one "issuer = subject" line per mapping. The
 * extension is fetched by this handler's OID through CertificateTools and walked as a raw ASN.1
 * sequence, and an absent extension yields null.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * Evaluate the policy mappings extension (2.5.29.33).
 */
public class PolicyMappingsHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("PolicyMappingsHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.33"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// The value is a sequence of pairs, each holding an issuer-domain policy followed by a
		// subject-domain policy.
		ASN1Sequence seq = ASN1Sequence.getInstance(value);
		for (int i = 0; i < seq.size(); i++) {
			ASN1Sequence mapping = ASN1Sequence.getInstance(seq.getObjectAt(i));
			// Both OIDs print in dotted form through their toString, for example "2.5.29.32.0 =
			// 1.2.3". A pair with fewer than two elements makes getObjectAt throw.
			sb.append(mapping.getObjectAt(0)).append(" = ").append(mapping.getObjectAt(1)).append(StringTools.LS); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
