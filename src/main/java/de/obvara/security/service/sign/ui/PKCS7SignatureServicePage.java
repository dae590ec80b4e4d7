/*
 * Property page for a PKCS#7 signature service; it adds a signer viewer without digester
 * selection, then a timestamp viewer, and the common signer page fills and commits both.
 */
package de.obvara.security.service.sign.ui;

import de.obvara.security.service.sign.PKCS7SignatureService;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class PKCS7SignatureServicePage extends
		CommonSignerPage<PKCS7SignatureService> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PKCS7SignatureServicePage() {
		super(Msg.getString("PKCS7SignatureServicePage.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicCreateControl(Composite composite) {
		createSignerViewer(composite, false);
		createTimestampViewer(composite);
	}
}
