/*
 * Shows certificates in a JFace dialog, one row each with the subject label and the issuer label
 * in parentheses, and records the chosen one when OK is pressed. The caller must set the
 * certificates before the dialog opens, because createDialogArea fills the list once from the
 * stored copy. Rows and list indexes match one to one. okPressed maps the selected row back to its
 * certificate, and getCertificate returns it afterwards.
 */
package de.obvara.security.device.smartcard.certificate;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user choose one of the card holder certificates found on the
 * inserted cards.
 */
public class SmartcardCertificateSelectionDialog extends Dialog {

	/**
	 * Never null; setCertificates and getCertificates both copy, so the caller's list and this one
	 * cannot change each other.
	 */
	private List<IX509Certificate> certificates = new ArrayList<IX509Certificate>();

	private IX509Certificate certificate;

	/**
	 * Null until createDialogArea runs.
	 */
	private org.eclipse.swt.widgets.List list;

	public SmartcardCertificateSelectionDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Smartcard"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Size hints in pixels for the list's preferred size.
		data.widthHint = 420;
		data.heightHint = 160;
		list.setLayoutData(data);
		for (IX509Certificate candidate : certificates) {
			// Row i shows certificate i, and okPressed relies on this to map the selection index
			// back.
			list.add(CertificateTools.getSubjectLabel(candidate) + " (" //$NON-NLS-1$
					+ CertificateTools.getIssuerLabel(candidate) + ")"); //$NON-NLS-1$
		}
		if (!certificates.isEmpty()) {
			// The first row is preselected, so pressing OK without a click picks the first
			// certificate.
			list.select(0);
		}
		return area;
	}

	/**
	 * @return The chosen certificate, <code>null</code> if the dialog was
	 *         canceled.
	 */
	public IX509Certificate getCertificate() {
		return certificate;
	}

	public List<IX509Certificate> getCertificates() {
		return new ArrayList<IX509Certificate>(certificates);
	}

	@Override
	protected void okPressed() {
		// The index is -1 when no row is selected or the list was never built, which leaves the
		// certificate null, as on cancel.
		int index = list == null ? -1 : list.getSelectionIndex();
		certificate = index < 0 ? null : certificates.get(index);
		super.okPressed();
	}

	public void setCertificates(List<IX509Certificate> certificates) {
		this.certificates = certificates == null ? new ArrayList<IX509Certificate>()
				: new ArrayList<IX509Certificate>(certificates);
	}

	@Override
	public void setShellStyle(int newShellStyle) {
		// Widens access from protected to public, so callers outside the class can change the
		// shell style before the dialog opens.
		super.setShellStyle(newShellStyle);
	}

}
