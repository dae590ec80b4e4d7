/*
 * Renders the policy constraints extension as text, with one line for each skip count that is
 * present. The extension is fetched by this handler's OID through CertificateTools, and an absent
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
import org.bouncycastle.asn1.x509.PolicyConstraints;

/**
 * Evaluate the policy constraints extension (2.5.29.36).
 */
public class PolicyConstraintsHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("PolicyConstraintsHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.36"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		PolicyConstraints pc = PolicyConstraints.getInstance(value);
		StringBuilder sb = new StringBuilder();
		// This getter yields the require-explicit-policy count. Each field is optional and printed
		// in decimal; for example, a count of 0 gives "Require explicit policy: 0".
		if (pc.getRequireExplicitPolicyMapping() != null) {
			sb.append("Require explicit policy: ").append(pc.getRequireExplicitPolicyMapping()).append(StringTools.LS); //$NON-NLS-1$
		}
		if (pc.getInhibitPolicyMapping() != null) {
			// The inhibit policy mapping count follows on its own line when present.
			sb.append("Inhibit policy mapping: ").append(pc.getInhibitPolicyMapping()).append(StringTools.LS); //$NON-NLS-1$
		}
		// If neither count is present, the result is an empty string, not null.
		return sb.toString();
	}
}
