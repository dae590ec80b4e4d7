/*
 * Shows a certify check box and a read-only combo of three change permissions, both prefilled from
 * the wizard args. The combo is enabled only while the box is checked. On commit both args are
 * written back, with the permission stored as the combo index plus one.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;
import com.rentatix.security.method.pdf.signing.PDFDocumentSigner;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.tools.functor.ArgTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Asks whether the signature certifies the document (DocMDP) and which later changes it allows:
 * none, form filling and signing, or also annotations.
 */
public class PDFCertificationPage extends AbstractSecurityWizardPage {

	public static final String ID = PDFCertificationPage.class.getName();

	private Button cCertify;

	private Combo cPermission;

	public PDFCertificationPage(String pageName) {
		super(pageName);
		setTitle(PACKAGE.Messages.getString("PDFCertificationPage.Title")); //$NON-NLS-1$
		setMayBeSkipped(true);
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite composite = createGridLayoutComposite(parent, 1, false);
		cCertify = new Button(composite, SWT.CHECK);
		cCertify.setText(PACKAGE.Messages.getString("PDFCertificationPage.LabelCertify")); //$NON-NLS-1$
		// Unchecked when the arg is absent.
		cCertify.setSelection(ArgTools.getBool(getArgs(), PDFDocumentSigner.ARG_CERTIFICATION, false));
		cPermission = new Combo(composite, SWT.READ_ONLY);
		cPermission.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cPermission.add(PACKAGE.Messages.getString("PDFCertificationPage.PermissionNoChanges")); //$NON-NLS-1$
		cPermission.add(PACKAGE.Messages.getString("PDFCertificationPage.PermissionFillAndSign")); //$NON-NLS-1$
		cPermission.add(PACKAGE.Messages.getString("PDFCertificationPage.PermissionFillSignAndAnnotate")); //$NON-NLS-1$
		// An absent arg falls back to the value of MDPPermission.FillAndSign.
		int permission = ArgTools.getInt(getArgs(), PDFDocumentSigner.ARG_CERTIFICATIONPERMISSION,
				MDPPermission.FillAndSign.getValue());
		// The stored permission counts from 1 and combo indices from 0, so one is subtracted and
		// the result clamped to 0..2: 1 selects the first entry and 3 the third, 0 gives the first
		// and 7 gives the third.
		cPermission.select(Math.max(0, Math.min(2, permission - 1)));
		// The listener below fires only on later clicks, so the initial enabled state is set here
		// to match the prefilled box.
		cPermission.setEnabled(cCertify.getSelection());
		cCertify.addListener(SWT.Selection, e -> cPermission.setEnabled(cCertify.getSelection()));
		return composite;
	}

	@Override
	protected boolean pageCommit() {
		if (cCertify != null && !cCertify.isDisposed()) {
			getArgs().put(PDFDocumentSigner.ARG_CERTIFICATION, cCertify.getSelection());
			// Index plus one reverses the mapping used when prefilling. The permission is written
			// even when certification is unchecked, so the chosen level stays in the args.
			getArgs().put(PDFDocumentSigner.ARG_CERTIFICATIONPERMISSION, cPermission.getSelectionIndex() + 1);
		}
		return super.pageCommit();
	}
}
