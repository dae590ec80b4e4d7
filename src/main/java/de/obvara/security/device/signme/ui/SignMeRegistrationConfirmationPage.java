/*
 * Wizard page shown until the activity reports the account's registration as confirmed. It shows a
 * bold instruction to confirm the e-mail address and a link that opens the portal address in a
 * browser. Pressing Next resynchronizes the activity and advances only if confirmation is now
 * reported, so the user can confirm elsewhere and then retry.
 */
package de.obvara.security.device.signme.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.device.signme.common.SignMeEnvironment;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SimpleBrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class SignMeRegistrationConfirmationPage extends AbstractSecurityWizardPage<SignMeDigestSignerWizard> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Label cMessage;

	public SignMeRegistrationConfirmationPage() {
		super("SignMeRegistrationConfirmationPage");
		setTitle(Msg.getString("SignMeRegistrationConfirmationPage.title"));
		setDescription(Msg.getString("SignMeRegistrationConfirmationPage.description"));
	}

	@Override
	public boolean canFlipToNextPage() {
		// Next stays enabled; the confirmation check happens in nextPressed when the button is
		// used.
		return true;
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(control, 2, false);
		
		cMessage = new Label(control, SWT.WRAP);
		FontData bodyFont = cMessage.getFont().getFontData()[0];
		// Bold variant of the label's first default FontData entry, with the same name and height,
		// used as the headline.
		Font headlineFont = new Font(cMessage.getDisplay(), bodyFont.getName(), bodyFont.getHeight(), SWT.BOLD);
		cMessage.setFont(headlineFont);
		cMessage.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));

		Link pLink = new Link(control, SWT.NONE);
		pLink.setText(Msg.getString("SignMeRegistrationConfirmationPage.portalLink",
				SignMeEnvironment.get().getPortalAddress()));
		pLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				new SimpleBrowser().open(SignMeEnvironment.get().getPortalAddress());
			}
		});
		// Spans both columns and two rows and grabs the extra vertical space, pinning the link to
		// the bottom of the page.
		pLink.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 2, 2));

		return control;
	}

	@Override
	public boolean isHidden() {
		return getWizard().getActivity().isRegistrationConfirmed();
	}

	@Override
	protected boolean nextPressed() {
		// The activity is resynchronized first, so a confirmation made outside the wizard since
		// the page opened is seen; without this, Next would keep failing on stale state.
		getWizard().getActivity().synchronizeState();
		return getWizard().getActivity().isRegistrationConfirmed();
	}


	@Override
	protected void pageVisible() {
		// The instruction text is set each time the page is shown, not once at creation.
		cMessage.setText(Msg.getString("SignMeRegistrationConfirmationPage.msg.confirmEMail"));
		super.pageVisible();
	}


	
}
