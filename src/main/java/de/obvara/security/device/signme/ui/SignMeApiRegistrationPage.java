/*
 * Wizard page that collects the data needed to register a user with the SignMe service: password,
 * family and given names, mobile phone and email, next to a read-only username. All entries flow
 * into the RegistrationProperties of the wizard's activity, which is the shared state between this
 * page and the rest of the wizard. When the page becomes visible it reloads the fields from those
 * properties. Next commits the fields and then asks the activity whether the user is registered.
 * The page is hidden entirely once the activity reports a registered user.
 */
package de.obvara.security.device.signme.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.device.signme.activity.SignMeCommonRegistrationActivity;
import de.obvara.security.device.signme.common.SignMeEnvironment;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.swt.SimpleBrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class SignMeApiRegistrationPage extends
		AbstractSecurityWizardPage<SignMeDigestSignerWizard> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Text cFamilyname;

	private Text cGivenname;

	private Text cMobilePhone;

	private Text cEmail;

	private Text cUsername;

	private Text cPassword;

	public SignMeApiRegistrationPage() {
		super("SignMeRegistrationPage");
		setTitle(Msg.getString("SignMeRegistrationPage.title")); //$NON-NLS-1$
		setDescription(Msg.getString("SignMeRegistrationPage.description")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBody(Composite parent) {
		// Two-column grid, so each label fills the left cell and its input the right cell of one
		// row.
		Composite control = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(control, 2, false);
		{
			Label label = new Label(control, SWT.NONE);
			label.setText(Msg.getString("SignMeRegistrationPage.username.label")); //$NON-NLS-1$
		}
		{
			cUsername = new Text(control, SWT.BORDER);
			cUsername.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			// Starts from the "username" argument, or empty if absent; pageVisible later
			// overwrites it with the activity's username. The field is disabled, so it is
			// display-only.
			cUsername.setText(ArgTools.getString(getArgs(), "username", ""));
			cUsername.setEnabled(false);
		}
		{
			Label label = new Label(control, SWT.NONE);
			label.setText(Msg.getString("SignMeRegistrationPage.password.label")); //$NON-NLS-1$
		}
		{
			cPassword = new Text(control, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD | SWT.LEFT);
			cPassword.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			// The password starts empty and pageVisible never refills it, so it must be typed on
			// each visit.
			cPassword.setText("");
		}
		// familyname
		{
			Label label = new Label(control, SWT.NONE);
			label.setText(Msg.getString("SignMeRegistrationPage.familyName.label")); //$NON-NLS-1$
		}
		{
			cFamilyname = new Text(control, SWT.BORDER);
			cFamilyname.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		{
			Label label = new Label(control, SWT.NONE);
			label.setText(Msg.getString("SignMeRegistrationPage.givenName.label")); //$NON-NLS-1$
		}
		{
			cGivenname = new Text(control, SWT.BORDER);
			cGivenname.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		{
			// Empty left cell so the phone-number example lands in the right column, directly
			// above the mobile phone field.
			new Label(control, SWT.NONE);
		}
		{
			Label label = new Label(control, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			label.setText(Msg.getString("SignMeRegistrationPage.mobilePhone.example")); //$NON-NLS-1$
		}

		{
			Label label = new Label(control, SWT.NONE);
			label.setText(Msg.getString("SignMeRegistrationPage.mobilePhone.label")); //$NON-NLS-1$
		}
		{
			cMobilePhone = new Text(control, SWT.BORDER);
			cMobilePhone.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}

		{
			Label label = new Label(control, SWT.NONE);
			label.setText(Msg.getString("SignMeRegistrationPage.email.label")); //$NON-NLS-1$
		}
		{
			cEmail = new Text(control, SWT.BORDER);
			cEmail.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		{
			// The link text is formatted with the current portal address, and the click handler
			// looks the address up again, so it opens whatever SignMeEnvironment returns at click
			// time.
			Link link = new Link(control, SWT.NONE);
			link.setText(Msg.getString("SignMeRegistrationPage.portalLink", //$NON-NLS-1$
					SignMeEnvironment.get().getPortalAddress()));
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					new SimpleBrowser().open(SignMeEnvironment.get()
							.getPortalAddress());
				}
			});
			// Spans both columns and two rows and grabs extra vertical space with bottom
			// alignment, which pushes the link to the bottom of the page.
			link.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 2, 2));
		}
		return control;
	}

	@Override
	public boolean isHidden() {
		return (getWizard()).getActivity().isRegistered();
	}

	@Override
	protected boolean nextPressed() {
		// An already registered user may always move on. Otherwise the fields are committed first,
		// any activity message becomes the error text, and the page stays put unless registration
		// now reports success.
		if ((getWizard()).getActivity().isRegistered()) {
			return true;
		} else {
			pageCommit();
			setErrorMessage((getWizard()).getActivity().getMessage());
			return (getWizard()).getActivity().isRegistered();
		}
	}

	@Override
	protected boolean pageCommit() {
		// Copies every editable field into the activity's registration properties before the
		// superclass commit runs; the username field is not copied.
		SignMeCommonRegistrationActivity.RegistrationProperties it = (getWizard()).getActivity()
				.getRegistrationProperties();
		it.setPassword(cPassword.getText());
		it.setFamilynames(cFamilyname.getText());
		it.setGivennames(cGivenname.getText());
		it.setMobilePhoneNumber(cMobilePhone.getText());
		it.setEmail(cEmail.getText());
		return super.pageCommit();
	}

	/**
	 * clear the error message and refresh the fields from the registration
	 * properties on visible
	 */
	@Override
	protected void pageVisible() {
		setErrorMessage(null);
		SignMeCommonRegistrationActivity.RegistrationProperties it = (getWizard()).getActivity()
				.getRegistrationProperties();
		// The username comes from the activity rather than from the wizard arguments used at
		// creation.
		SWTTools.setText(cUsername, (getWizard()).getActivity().getUsername());
		SWTTools.setText(cFamilyname, it.getFamilynames());
		SWTTools.setText(cGivenname, it.getGivennames());
		SWTTools.setText(cMobilePhone, it.getMobilePhoneNumber());
		SWTTools.setText(cEmail, it.getEmail());
		super.pageVisible();
	}
}
