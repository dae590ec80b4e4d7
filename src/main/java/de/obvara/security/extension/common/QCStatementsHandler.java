/*
 * Renders the qualified certificate statements extension as text, one line per statement giving
 * its OID and any info. The extension is fetched by this handler's OID through CertificateTools,
 * and an absent extension yields null.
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
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/**
 * Evaluate the qualified certificate statements extension (1.3.6.1.5.5.7.1.3).
 */
public class QCStatementsHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("QCStatementsHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "1.3.6.1.5.5.7.1.3"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		ASN1Sequence seq = ASN1Sequence.getInstance(value);
		for (int i = 0; i < seq.size(); i++) {
			// Each element is parsed as a QCStatement: a statement OID plus optional info.
			QCStatement statement = QCStatement.getInstance(seq.getObjectAt(i));
			sb.append(statement.getStatementId().getId());
			if (statement.getStatementInfo() != null) {
				// The info is printed through its ASN.1 toString, so structured info appears in
				// Bouncy Castle's generic text form rather than as decoded fields.
				sb.append(": ").append(statement.getStatementInfo()); //$NON-NLS-1$
			}
			// A separator follows every statement, and an empty sequence yields an empty string.
			sb.append(StringTools.LS);
		}
		return sb.toString();
	}
}
