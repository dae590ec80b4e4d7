/*
 * Wizard page that collects the product key and an optional e-mail address entered twice. A verify
 * listener limits the key field to at most 18 letters or digits while typing. Every edit in any of
 * the three fields asks the container to re-query isPageComplete, which allows continuing only
 * with a full-length key and a matching, plausibly formed e-mail. On commit the key and e-mail
 * text are stored in the page arguments under the processor's argument keys.
 */
package com.rentatix.application.activation.ui;

import com.rentatix.application.activation.ActivationProcessor;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ActivationLicenseDataPage extends CommonWizardPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Text key;

	private Text email;

	private Text emailCheck;

	/**
	 * Required key length. The verify listener caps input at this length, and validateKey demands
	 * it exactly.
	 */
	private final static int KEYLENGTH = 18;

	/**
	 * @param pageName
	 */
	public ActivationLicenseDataPage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("ActivationLicenseDataPage.Title")); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		setControl(main);

		GridLayout mainLayout = new GridLayout(2, false);
		main.setLayout(mainLayout);

		Label keyLabel = new Label(main, SWT.NONE);
		keyLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		keyLabel.setText(Msg.getString("ActivationLicenseDataPage.ProductKeyLabel")); //$NON-NLS-1$

		key = new Text(main, SWT.BORDER);
		key.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Computes the field length after the edit: current length, minus the replaced
				// range, plus the inserted text. Example: 17 characters with one selected
				// character replaced by a 2-character paste gives 17 - 1 + 2 = 18, which is
				// allowed; one more character would give 19 and be rejected.
				int length = key.getText().length()
						- (e.end - e.start) + e.text.length();
				if (length > KEYLENGTH) {
					e.doit = false;
					return;
				}
				// A single invalid character rejects the whole inserted text, so a paste
				// containing a dash is refused outright rather than filtered.
				for (char ch : e.text.toCharArray()) {
					if (!validateKeyCharacter(ch)) {
						e.doit = false;
						return;
					}
				}
			}
		});
		key.addModifyListener(new ModifyListener() {

			/**
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e) {
				// Buttons are refreshed on each keystroke so the container's button state follows
				// isPageComplete; the e-mail fields below do the same.
				getWizard().getContainer().updateButtons();
			}
		});
		GridData keylayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		key.setLayoutData(keylayoutData);

		// An empty label fills the first column so the description lines up under the input in the
		// second column.
		new Label(main, SWT.NONE)
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		Label keyDescription = new Label(main, SWT.WRAP);
		GridData keyDescriptionData = new GridData(SWT.FILL, SWT.FILL, true,
				false);
		keyDescriptionData.widthHint = 400;
		keyDescription.setLayoutData(keyDescriptionData);
		keyDescription
				.setText(Msg.getString("ActivationLicenseDataPage.ProductKeyDescription")); //$NON-NLS-1$

		Label emailLabel = new Label(main, SWT.NONE);
		GridData emailLabelData = new GridData(SWT.FILL, SWT.FILL, false, false);
		// The 20-pixel indent on both the label and its field separates the e-mail group from the
		// key group above.
		emailLabelData.verticalIndent = 20;
		emailLabel.setLayoutData(emailLabelData);
		emailLabel.setText(Msg.getString("ActivationLicenseDataPage.EMailLabel")); //$NON-NLS-1$

		email = new Text(main, SWT.BORDER);
		email.addModifyListener(new ModifyListener() {

			/**
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e) {
				getWizard().getContainer().updateButtons();
			}
		});
		GridData emaillayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		emaillayoutData.verticalIndent = 20;
		email.setLayoutData(emaillayoutData);

		new Label(main, SWT.NONE)
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		Label emailDescription = new Label(main, SWT.WRAP);
		GridData emailDescriptionData = new GridData(SWT.FILL, SWT.FILL, true,
				false);
		emailDescriptionData.widthHint = 400;
		emailDescription.setLayoutData(emailDescriptionData);
		emailDescription
				.setText(Msg.getString("ActivationLicenseDataPage.EMailDescription")); //$NON-NLS-1$

		Label emailCheckLabel = new Label(main, SWT.NONE);
		GridData emailCheckLabelData = new GridData(SWT.FILL, SWT.FILL, false,
				false);
		emailCheckLabelData.verticalIndent = 20;
		emailCheckLabel.setLayoutData(emailCheckLabelData);
		emailCheckLabel.setText(Msg.getString("ActivationLicenseDataPage.EMailRepeatLabel")); //$NON-NLS-1$

		emailCheck = new Text(main, SWT.BORDER);
		emailCheck.addModifyListener(new ModifyListener() {

			/**
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e) {
				getWizard().getContainer().updateButtons();
			}
		});
		GridData emailChecklayoutData = new GridData(SWT.FILL, SWT.FILL, true,
				false);
		emailChecklayoutData.verticalIndent = 20;
		emailCheck.setLayoutData(emailChecklayoutData);

		new Label(main, SWT.NONE)
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		Label emailCheckDescription = new Label(main, SWT.WRAP);
		GridData emailCheckDescriptionData = new GridData(SWT.FILL, SWT.FILL,
				true, false);
		emailCheckDescriptionData.widthHint = 400;
		emailCheckDescription.setLayoutData(emailCheckDescriptionData);
		emailCheckDescription
				.setText(Msg.getString("ActivationLicenseDataPage.EMailRepeatDescription")); //$NON-NLS-1$
	}

	@Override
	public boolean isPageComplete() {
		// Returns false before the controls exist, because the validators read the text fields
		// directly.
		if (!isControlCreated()) {
			return false;
		}
		if (!validateKey()) {
			return false;
		}
		if (!validateEMail()) {
			return false;
		}
		return super.isPageComplete();
	}

	@Override
	protected boolean pageCommit() {
		// Stores the raw field text, so an empty e-mail field is stored as an empty string, not
		// null.
		getArgs().put(ActivationProcessor.ARG_PRODUCTKEY, key.getText());
		getArgs().put(ActivationProcessor.ARG_EMAIL, email.getText());
		return super.pageCommit();
	}

	protected boolean validateEMail() {
		// The format check runs only for a non-empty address and needs an @ that is not the last
		// character. So "a@" fails, while "@b" passes (index 0, last index 1).
		if (email.getText().length() > 0) {
			String t = email.getText();
			int i = t.indexOf("@"); //$NON-NLS-1$
			if (i < 0 || i == t.length() - 1) {
				return false;
			}
		}
		// Both fields must match exactly, including case. Two empty fields match, which is what
		// keeps the e-mail optional.
		if (!email.getText().equals(emailCheck.getText())) {
			return false;
		}
		return true;
	}

	protected boolean validateKey() {
		// Both the exact length and every character are checked again here, independently of the
		// verify listener.
		if (key.getText().length() != KEYLENGTH) {
			return false;
		}
		char[] chars = key.getText().toCharArray();
		for (char c : chars) {
			if (!validateKeyCharacter(c)) {
				return false;
			}
		}
		return true;
	}

	protected boolean validateKeyCharacter(char ch) {
		// Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII, so
		// non-Latin letters and digits pass.
		return Character.isLetterOrDigit(ch);
	}
}
