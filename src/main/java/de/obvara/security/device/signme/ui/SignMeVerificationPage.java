package de.obvara.security.device.signme.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.device.signme.activity.SignMePortalVerificationActivity;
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

/**
 * The SWT Wizard Page for the user verification.
 * <ul>
 * <li>If the verification can be performed inline, an embedded browser is
 * opened in a pop-up window. The page reacts according to the outcome reported
 * by the browser page (via a callback URL).</li>
 * <li>Otherwise the user is asked to proceed in the portal (or to confirm the
 * e-mail); a link to the portal is provided.</li>
 * </ul>
 */
public class SignMeVerificationPage extends AbstractSecurityWizardPage<SignMeDigestSignerWizard> {

	/**
	 * Message keys are resolved from the package bundle; the title and description below are
	 * looked up once, at construction.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Label cMessage;

	private Label cHint;

	public SignMeVerificationPage() {
		super("SignMeVerificationPage"); //$NON-NLS-1$
		setTitle(Msg.getString("SignMeVerificationPage.title")); //$NON-NLS-1$
		setDescription(Msg.getString("SignMeVerificationPage.description")); //$NON-NLS-1$
	}

	/**
	 * Next stays enabled even when unverified, because pressing it is how the user restarts
	 * verification (see nextPressed).
	 */
	@Override
	public boolean canFlipToNextPage() {
		return true;
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(body, 2, false);
		cMessage = new Label(body, SWT.WRAP);
		// Derives a bold variant of the label's first font; the same Font instance is shared by
		// the message and hint labels.
		FontData data = cMessage.getFont().getFontData()[0];
		Font font = new Font(cMessage.getDisplay(), data.getName(), data.getHeight(), SWT.BOLD);
		cMessage.setFont(font);
		cMessage.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));

		cHint = new Label(body, SWT.WRAP);
		cHint.setFont(font);
		cHint.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));

		Link link = new Link(body, SWT.NONE);
		link.setText(Msg.getString("SignMeVerificationPage.portalLink", //$NON-NLS-1$
				SignMeEnvironment.get().getPortalAddress()));
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// open the configured account portal from within an (embedded)
				// browser
				new SimpleBrowser().open(SignMeEnvironment.get().getPortalAddress());
			}
		});
		// Spans both columns and grabs the spare vertical space with bottom alignment, so the
		// portal link sits at the foot of the page.
		link.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 2, 2));
		return body;
	}

	/**
	 * Starts an interaction whose completable is signalled by the browser pop-up. Only a
	 * successful stage advances the wizard; any outcome refreshes the page.
	 */
	protected void doVerification() {
		IInteraction interaction = getWizard().getActivity().enterVerificationInteraction();
		BrowserUI browserUI = BrowserUI.createBrowser(getWizard().getActivity().getVerificationInteractionUrl(),
				interaction.getCompletable());
		browserUI.open();
		// updatePage runs on success, failure and cancel alike, so the labels reflect the final
		// state.
		interaction.getStage().thenAccept(v -> doNextPressed()).whenComplete((v, e) -> updatePage());
		// Shows the initial state immediately, before the browser reports anything.
		updatePage();
	}

	/**
	 * Once verified, the wizard skips this page entirely.
	 */
	@Override
	public boolean isHidden() {
		return (getWizard().getActivity().isVerified());
	}

	@Override
	protected boolean nextPressed() {
		// Advancing is allowed only when verified. Otherwise a new verification round starts and
		// the page stays put.
		if (getWizard().getActivity().isVerified()) {
			return true;
		}
		doVerification();
		return false;
	}

	@Override
	protected void pageVisible() {
		doVerification();
	}

	@Override
	public void setMessage(String message, int type) {
		SWTTools.setText(cMessage, message);
		super.setMessage(message, type);
	}

	protected void updatePage() {
		SignMePortalVerificationActivity verificationActivity = getWizard().getActivity().getVerificationActivity();
		setMessage(verificationActivity.getMessage());
		// In the e-mail case the confirmation text overwrites the message just set, and the hint
		// keeps whatever text it had before.
		if (!verificationActivity.isInlinePossible()) {
			if (verificationActivity.isRequiresEmailConfirmation()) {
				cMessage.setText(Msg.getString("SignMeVerificationPage.msg.confirmEMail")); //$NON-NLS-1$
			} else {
				cHint.setText(Msg.getString("SignMeVerificationPage.hint.proceedInPortal")); //$NON-NLS-1$
			}
		} else {
			cHint.setText(Msg.getString("SignMeVerificationPage.hint.proceedInBrowser")); //$NON-NLS-1$
		}
	}
}
