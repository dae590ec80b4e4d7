/*
 * Dead-end wizard page, added when no SignMe device could be created. It shows one bold, wrapping
 * message across both columns and never allows moving on to a next page.
 */
package de.obvara.security.device.signme.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SignMeInvalidEnvironmentPage extends
		AbstractSecurityWizardPage<SignMeDigestSignerWizard> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Label cMessage;

	public SignMeInvalidEnvironmentPage() {
		super(SignMeInvalidEnvironmentPage.class.getSimpleName());
		setTitle(Msg.getString("SignMeInvalidEnvironmentPage.title"));
		setDescription(Msg.getString("SignMeInvalidEnvironmentPage.description"));
	}

	@Override
	public boolean canFlipToNextPage() {
		// Always false, so Next stays disabled on this page.
		return false;
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(control, 2, false);
		{
			cMessage = new Label(control, SWT.WRAP);
			// Builds a bold variant of the label's current font from its first FontData entry,
			// keeping the same name and height.
			FontData data = cMessage.getFont().getFontData()[0];
			Font font = new Font(cMessage.getDisplay(), data.getName(),
					data.getHeight(), SWT.BOLD);
			cMessage.setFont(font);
			// Spans both grid columns and fills the width, so the wrapped text uses the whole
			// page.
			cMessage.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
			cMessage.setText(Msg
					.getString("SignMeInvalidEnvironmentPage.msg.invalidEnvironment"));
		}
		return control;
	}

}
