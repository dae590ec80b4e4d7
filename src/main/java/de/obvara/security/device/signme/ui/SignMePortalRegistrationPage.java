/*
 * Wizard page that walks the user through registering an account on an external portal. Each time
 * the page becomes visible, or Next is pressed while the activity is still unregistered,
 * doRegistration enters the activity's registration interaction. If that interaction is not done
 * and no registration is pending, it opens a browser on the interaction URL, tied to the
 * interaction's completable. When the interaction's stage completes, the pending flag is cleared,
 * Next is pressed again after a normal completion, and the page text is refreshed. The page hides
 * itself once the activity reports the account as registered.
 */
package de.obvara.security.device.signme.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.device.signme.common.SignMeEnvironment;
import de.obvara.tools.activity.IInteraction;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.BrowserUI;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;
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

public class SignMePortalRegistrationPage extends
		AbstractSecurityWizardPage<SignMeDigestSignerWizard> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Label cMessage;
	
	private Label cHint;

	/**
	 * Set on the calling thread but cleared in the stage callback, which may run on another
	 * thread; volatile makes that reset visible to the next doRegistration call.
	 */
	private volatile boolean registrationPending;

	public SignMePortalRegistrationPage() {
		super("SignMeRegistrationPage");
		setTitle(Msg.getString("SignMeRegistrationPage.title"));
		setDescription(Msg.getString("SignMeRegistrationPage.description"));
	}

	@Override
	public boolean canFlipToNextPage() {
		// Next stays enabled whatever the registration state; nextPressed decides whether the
		// wizard actually advances.
		return true;
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(control, 2, false);
		
		cMessage = new Label(control, SWT.WRAP);
		// The headline font copies the name and height of the label's first default FontData entry
		// and adds bold; the hint label reuses the same Font instance.
		FontData bodyFont = cMessage.getFont().getFontData()[0];
		Font headlineFont = new Font(cMessage.getDisplay(), bodyFont.getName(), bodyFont.getHeight(), SWT.BOLD);
		cMessage.setFont(headlineFont);
		cMessage.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));

		cHint = new Label(control, SWT.WRAP);
		cHint.setFont(headlineFont);
		cHint.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		
		Link pLink = new Link(control, SWT.NONE);
		pLink.setText(Msg.getString("SignMeRegistrationPage.portalLink",
				SignMeEnvironment.get().getPortalAddress()));
		pLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				new SimpleBrowser().open(SignMeEnvironment.get().getPortalAddress());
			}
		});
		// Spans both columns and two rows and grabs the extra vertical space with bottom
		// alignment, so the portal link sits at the foot of the page.
		pLink.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 2, 2));

		return control;
	}

	/**
	 * Opens the registration in a browser unless already done; advances the
	 * wizard once the registration interaction completes.
	 */
	protected void doRegistration() {
		// The interaction is entered on every call; a browser is opened only when its completable
		// is not yet done and no registration is pending, so repeated calls do not open a second browser.
		IInteraction interaction = getWizard().getActivity().enterRegistrationInteraction();
		if (!registrationPending && !interaction.getCompletable().isDone()) {
			registrationPending = true;
			BrowserUI.createBrowser(getWizard().getActivity().getRegistrationInteractionUrl(), interaction.getCompletable()).open();
			// The first whenComplete runs on normal or exceptional completion and clears the flag.
			// thenAccept is skipped when the stage failed, so doNextPressed runs only after
			// success; nextPressed then sees the account as registered and advances. The last
			// whenComplete refreshes the page in both cases.
			interaction.getStage().whenComplete((v, e) -> { registrationPending = false; })
					.thenAccept((v) -> { doNextPressed(); }).whenComplete((v, e) -> { updatePage(); });
		}
		// Runs whether or not a browser was opened, so the page always shows the activity's
		// current message.
		updatePage();
	}
	
	@Override
	public boolean isHidden() {
		return getWizard().getActivity().isRegistered();
	}

	@Override
	protected boolean nextPressed() {
		// Returns true only once registered; otherwise it restarts the registration flow and keeps
		// the wizard on this page.
		if(getWizard().getActivity().isRegistered()) {
			return true;
		}
		doRegistration();
		return false;
	}

	@Override
	protected void pageVisible() {
		doRegistration();
	}

	@Override
	public void setMessage(String newMessage, int newType) {
		// Copies the wizard message into the bold body label as well, so it appears in the page
		// body and not only in the title area.
		SWTTools.setText(cMessage, newMessage);
		super.setMessage(newMessage, newType);
	}

	protected void updatePage() {
		setMessage(getWizard().getActivity()
				.getRegistrationActivity().getMessage());
		cHint.setText(Msg.getString("SignMeRegistrationPage.hint.proceedInBrowser"));
	}

}
