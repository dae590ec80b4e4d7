package de.obvara.security.certificate.swt;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import org.eclipse.swt.widgets.Composite;

/**
 * An element of a list of public key certificates: the rows of
 * {@link CertificateListElementComposite} and the certificate usage.
 */
public class PublicKeyCertificateListElementComposite extends CertificateListElementComposite {

	private static final de.obvara.tools.message.IMessageBundle Msg = PACKAGE.Messages;

	public PublicKeyCertificateListElementComposite(Composite parent, int style, IX509PublicKeyCertificate certificate) {
		super(parent, style, certificate);
		// The usage row comes after the rows the superclass constructor added; a null certificate
		// leaves the element empty, as in the superclass.
		if (certificate != null) {
			addRow(Msg.getString("PublicKeyCertificateListElementComposite.usage.label"), //$NON-NLS-1$
					CertificateTools.getUsageLabel(certificate));
		}
	}

	@Override
	public IX509PublicKeyCertificate getCertificate() {
		// The cast cannot fail, because the constructor only accepts a public key certificate.
		return (IX509PublicKeyCertificate) super.getCertificate();
	}
}
