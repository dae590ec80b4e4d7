package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.NameConstraints;

/**
 * Evaluate the NameConstraints extension
 * 
 * 
 */
public class NameConstraintsHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public String getLabel() {
		return Msg.getString("NameConstraintsHandler.Label");
	}

	public String getOID() {
		return "2.5.29.30";
	}

	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive extValue = CertificateTools.getExtensionValue(ext,
				getOID());
		// The null check must come before getInstance, so an absent extension returns null.
		if (extValue == null) {
			return null;
		}
		NameConstraints nameConstraints = NameConstraints
				.getInstance(extValue);
		// Either array may be null when that part is absent; that section is then omitted
		// entirely.
		GeneralSubtree[] permittedSubtrees = nameConstraints
				.getPermittedSubtrees();
		GeneralSubtree[] excludedSubtrees = nameConstraints
				.getExcludedSubtrees();
		StringBuilder sb = new StringBuilder();
		if (permittedSubtrees != null) {
			sb.append("Permitted subtrees: ").append(StringTools.LS); //$NON-NLS-1$
			writeSubtrees(permittedSubtrees, sb);
			// Appends the extra LS that leaves a blank line after each section. One permitted
			// entry gives "Permitted subtrees: " LS name LS LS.
			sb.append(StringTools.LS);
		}
		if (excludedSubtrees != null) {
			sb.append("Excluded subtrees: ").append(StringTools.LS); //$NON-NLS-1$
			writeSubtrees(excludedSubtrees, sb);
			sb.append(StringTools.LS);
		}
		return sb.toString();
	}

	/**
	 * Only each subtree's base name is written; minimum and maximum are not shown.
	 */
	protected void writeSubtrees(GeneralSubtree subtrees[], StringBuilder sb) {
		for (GeneralSubtree subtree : subtrees) {
			sb.append(CertificateTools.toString(subtree.getBase())).append(
					StringTools.LS);
		}
	}
}
