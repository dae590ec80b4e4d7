/*
 * A JFace dialog that shows the certificate library and returns the chosen certificate. open first
 * opens the shared CertificateStore and returns CANCEL without showing the dialog when the store
 * refuses. The opened flag makes close release the store once, and only after a successful open.
 * OK is enabled only while an X509 certificate node is selected, and okPressed keeps the selection
 * only if it is a public key certificate. A filter configuration can be set before or after the
 * dialog area exists.
 */
package com.rentatix.security.device.keystore.signing.ui;

import com.rentatix.security.certstore.CertificateLibraryControl;
import com.rentatix.security.certstore.CertificateStore;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.IX509CertificateNode;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog choosing a certificate (or key) from the certificate library.
 */
public class KeystoreCertificatePicker extends Dialog {

	private IX509PublicKeyCertificate certificate;

	private CertificateLibraryControl control;

	private CertificateLibraryControl.FilterConfiguration filterConfiguration;

	/**
	 * Set only after the store opened, so close closes the store at most once per successful open.
	 */
	private boolean opened;

	public KeystoreCertificatePicker(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	public boolean close() {
		// Cleared first, so a repeated close call does not close the store again.
		if (opened) {
			opened = false;
			CertificateStore.get().close();
		}
		return super.close();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(PACKAGE.Messages.getString("KeystoreCertificatePicker.Title")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		control = new CertificateLibraryControl(area, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 450;
		data.heightHint = 300;
		control.setLayoutData(data);
		// Applies a filter that was set before the control existed.
		control.setFilterConfiguration(filterConfiguration);
		control.setInput(CertificateStore.get().getCertificateLibrary());
		control.addSelectionChangedListener(e -> updateButtons());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The buttons exist only from here on, so the first OK state is set now; before this,
		// updateButtons returns early.
		updateButtons();
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	@Override
	protected void okPressed() {
		IX509Certificate selected = control.getSelectedCertificate();
		// A selection that is not a public key certificate leaves getCertificate null, even though
		// OK was pressed.
		certificate = selected instanceof IX509PublicKeyCertificate ? (IX509PublicKeyCertificate) selected : null;
		super.okPressed();
	}

	/**
	 * Opens the certificate store for the time the dialog is shown; a vetoed store cancels.
	 */
	@Override
	public int open() {
		if (!CertificateStore.get().open()) {
			return CANCEL;
		}
		opened = true;
		return super.open();
	}

	public void setFilterConfiguration(CertificateLibraryControl.FilterConfiguration filterConfiguration) {
		this.filterConfiguration = filterConfiguration;
		// Before createDialogArea runs, the value is only stored, and it is applied there.
		if (control != null) {
			control.setFilterConfiguration(filterConfiguration);
		}
	}

	protected void updateButtons() {
		// Runs from the selection listener and from createButtonsForButtonBar, when either the OK
		// button or the control may not exist yet.
		if (getButton(IDialogConstants.OK_ID) == null || control == null) {
			return;
		}
		ICertificateNode node = control.getSelectedNode();
		getButton(IDialogConstants.OK_ID).setEnabled(node instanceof IX509CertificateNode);
	}
}
