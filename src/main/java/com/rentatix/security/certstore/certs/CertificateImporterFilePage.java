/*
 * Builds a file field with a browse button, a password field and a trusted checkbox. Every change
 * runs update, which writes the trimmed file path, the password and the trusted flag into the
 * wizard's args. It allows finishing only when the file field is not blank. The file field and the
 * checkbox start from the args, while the password field always starts empty.
 */
package com.rentatix.security.certstore.certs;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;
import com.rentatix.security.certificate.export.CertificateEnvironment;

import de.obvara.tools.functor.ArgTools;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Chooses the certificate file to import (arg <code>file</code>), the password of a keystore
 * (arg <code>password</code>, optional) and whether its certificates are trusted (arg
 * <code>trusted</code>).
 */
public class CertificateImporterFilePage extends CommonWizardPage<CertificateImporterWizard> {

	private Text fileText;

	private Text passwordText;

	private Button trustedButton;

	public CertificateImporterFilePage() {
		super(CertificateImporterFilePage.class.getName());
		setTitle(PACKAGE.Messages.getString("CertificateImporterFilePage.Title")); //$NON-NLS-1$
		// The page stays incomplete until update finds a file name.
		setPageComplete(false);
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite composite = createGridLayoutComposite(parent, 3, false);
		Label label = new Label(composite, SWT.NONE);
		label.setText(PACKAGE.Messages.getString("CertificateImporterFilePage.LabelFile")); //$NON-NLS-1$
		fileText = new Text(composite, SWT.BORDER);
		fileText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// A file arg that is already set fills the field in advance.
		String file = ArgTools.getString(getArgs(), "file", null); //$NON-NLS-1$
		if (file != null) {
			fileText.setText(file);
		}
		// Each edit goes straight into the args, so the wizard reads the current values when it
		// finishes.
		fileText.addModifyListener(e -> update());
		Button browse = new Button(composite, SWT.PUSH);
		browse.setText(PACKAGE.Messages.getString("CertificateImporterFilePage.ButtonBrowse")); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				// The dialog opens in the last folder used for loading, and the chosen file's
				// folder is remembered for next time.
				dialog.setFilterPath(CertificateEnvironment.get().getRecentLoadLocation());
				String selected = dialog.open();
				if (selected != null) {
					CertificateEnvironment.get().setRecentLoadLocation(new File(selected).getParent());
					// setText fires the modify listener, so update runs here too.
					fileText.setText(selected);
				}
			}
		});
		label = new Label(composite, SWT.NONE);
		label.setText(PACKAGE.Messages.getString("CertificateImporterFilePage.LabelPassword")); //$NON-NLS-1$
		passwordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		// Spans two columns because this row has no browse button.
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		passwordText.addModifyListener(e -> update());
		trustedButton = new Button(composite, SWT.CHECK);
		trustedButton.setText(PACKAGE.Messages.getString("CertificateImporterFilePage.ButtonTrusted")); //$NON-NLS-1$
		trustedButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
		trustedButton.setSelection(ArgTools.getBool(getArgs(), "trusted", false)); //$NON-NLS-1$
		trustedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				update();
			}
		});
		// The first update writes the prefilled values into the args and sets completeness before
		// the user edits anything.
		update();
		return composite;
	}

	@Override
	protected void update() {
		// The null checks cover update running before the widgets exist; the fields then count as
		// empty and the page stays incomplete.
		String file = fileText == null ? "" : fileText.getText().trim(); //$NON-NLS-1$
		// A blank file is stored as null, which the wizard's finish treats as no file.
		getArgs().put("file", file.length() == 0 ? null : file); //$NON-NLS-1$
		String password = passwordText == null ? "" : passwordText.getText(); //$NON-NLS-1$
		// The password is not trimmed. A blank one is stored as null, so the keystore is opened
		// without a password and no IDs are imported.
		getArgs().put("password", password.length() == 0 ? null : password); //$NON-NLS-1$
		if (trustedButton != null) {
			getArgs().put("trusted", trustedButton.getSelection()); //$NON-NLS-1$
		}
		// Only the file decides completion; password and trust are optional.
		setPageComplete(file.length() > 0);
	}
}
