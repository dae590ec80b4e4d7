/*
 * Wraps KeystoreCertificateSelectorViewer in a resizable dialog for editing an
 * X509CertificateSelector. The selector given to setSelector is pushed into the viewer by
 * updateView, which does nothing until the shell exists, so createDialogArea calls updateView
 * again once the viewer is built. OK is refused while the viewer reports invalid input.
 */
package de.obvara.security.device.pool.keystore.ui;

import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class KeystoreCertificateSelectorDialog extends Dialog {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Passed to the viewer by updateView; the cast there requires an X509CertificateSelector. The
	 * dialog never replaces this field itself because updateModel is empty.
	 */
	private IX509CertificateSelector selector;

	private KeystoreCertificateSelectorViewer cCertificateSelector;

	public KeystoreCertificateSelectorDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	public KeystoreCertificateSelectorDialog(Shell parentShell) {
		super(parentShell);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Msg.getString("KeystoreCertificateSelectorDialog.title")); //$NON-NLS-1$
		shell.setMinimumSize(400, 200);
		SWTTools.configureShell(shell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two equal-width columns.
		GridLayoutTools.applyLayout(composite, 2, true);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		cCertificateSelector = new KeystoreCertificateSelectorViewer(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 400;
		cCertificateSelector.getControl().setLayoutData(gridData);

		// A selector set before open() found no shell yet, so this call is what first shows it in
		// the viewer.
		updateView();

		return composite;
	}

	public IX509CertificateSelector getSelector() {
		return selector;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		// isValid reflects the last parse of the issuer and serial fields. When the input is
		// invalid, an error is reported and the method returns without calling super, which keeps
		// the dialog open for correction.
		if (!cCertificateSelector.isValid()) {
			Reporter.get().reportError("Fehler",
					"Die eingegebenen Daten sind nicht korrekt", null, 0);
			return;
		} else {
			super.okPressed();
		}
	}

	public void setSelector(IX509CertificateSelector selector) {
		this.selector = selector;
		// Refreshes the viewer at once if the dialog is already showing.
		updateView();
	}

	protected void updateModel() {
	}

	protected void updateView() {
		if ((getShell() == null) || getShell().isDisposed()) {
			return;
		}
		cCertificateSelector.setValue((X509CertificateSelector) getSelector());
	}

}
