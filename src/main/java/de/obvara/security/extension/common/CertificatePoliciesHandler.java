/*
 * Renders the certificate policies extension as text: each policy OID on its own line, followed by
 * its qualifiers indented beneath it. The extension is fetched by this handler's OID through
 * CertificateTools, and an absent extension yields null.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;

/**
 * Evaluate the certificate policies extension (2.5.29.32).
 */
public class CertificatePoliciesHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("CertificatePoliciesHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.32"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (PolicyInformation pi : CertificatePolicies.getInstance(value).getPolicyInformation()) {
			// The policy identifier is printed as a dotted OID.
			sb.append(pi.getPolicyIdentifier().getId()).append(StringTools.LS);
			// Qualifiers are optional, so a policy without them produces only its OID line.
			if (pi.getPolicyQualifiers() != null) {
				for (int i = 0; i < pi.getPolicyQualifiers().size(); i++) {
					PolicyQualifierInfo q = PolicyQualifierInfo.getInstance(pi.getPolicyQualifiers().getObjectAt(i));
					// Qualifiers are indented by two spaces. A string qualifier, such as a CPS
					// URI, is shown as its text; any other structure, such as a user notice
					// sequence, falls back to its ASN.1 toString.
					sb.append("  ").append(q.getQualifier() instanceof ASN1String ? ((ASN1String) q.getQualifier()).getString() //$NON-NLS-1$
							: String.valueOf(q.getQualifier())).append(StringTools.LS);
				}
			}
		}
		return sb.toString();
	}
}
