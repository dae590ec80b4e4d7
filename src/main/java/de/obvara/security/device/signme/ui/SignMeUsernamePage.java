/*
 * Wizard page that collects the account username. The text field mirrors its content into the
 * wizard args under "username" through ArgModifyListener. isArgsComplete then recomputes page
 * completeness and sets or clears the error message. Completeness is also checked when the wizard
 * is attached, and on commit the field text is passed to the activity.
 */
package de.obvara.security.device.signme.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SignMeUsernamePage extends AbstractSecurityWizardPage<SignMeDigestSignerWizard> {

	private class ArgModifyListener implements ModifyListener {
		private String arg;

		public ArgModifyListener(String arg) {
			this.arg = arg;
		}

		public void modifyText(ModifyEvent evt) {
			String value = ((Text) evt.getSource()).getText();
			// Empty text is stored as null rather than as an empty string, and completeness is
			// re-evaluated on every keystroke.
			getArgs().put(arg, value.isEmpty() ? null : value);
			setPageComplete(isArgsComplete());
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private Text cUsername;

	public SignMeUsernamePage() {
		super("SignMeUsernamePage");
		setTitle(Msg.getString("SignMeUsernamePage.title"));
		setDescription(Msg.getString("SignMeUsernamePage.description"));
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(control, 2, false);

		Label lLabel;
		
		lLabel = new Label(control, SWT.NONE);
		lLabel.setText(Msg.getString("SignMeUsernamePage.username.label"));
		cUsername = new Text(control, SWT.BORDER);
		cUsername.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// The field is pre-filled from the args before the listener is added, so this initial fill
		// does not write back to the args.
		cUsername.setText(ArgTools.getString(getArgs(), "username", ""));
		cUsername.addModifyListener(new ArgModifyListener("username"));

		return control;
	}

	public boolean isArgsComplete() {
		// Besides returning the result, this sets or clears the page error message as a side
		// effect.
		if (StringTools.isEmpty(ArgTools.getString(getArgs(), "username", ""))) {
			setErrorMessage(Msg.getString("SignMeUsernamePage.error.usernameRequired"));
			return false;
		}
		setErrorMessage(null);
		return true;
	}

	@Override
	protected boolean pageCommit() {
		// Reads the text field directly; after the modify events, this matches the value in the
		// args.
		getWizard().getActivity().setUsername(cUsername.getText());
		return super.pageCommit();
	}


	@Override
	protected void pageVisible() {
		super.pageVisible();
		cUsername.setFocus();
	}

	@Override
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
		// Evaluated once the wizard is attached, so the completeness state and error message
		// reflect any username already in the args before the page is shown.
		setPageComplete(isArgsComplete());
	}
}
