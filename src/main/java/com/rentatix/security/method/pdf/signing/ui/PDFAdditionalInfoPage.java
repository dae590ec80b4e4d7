/*
 * Builds a two-column form with one labelled text field each for reason, location and contact
 * info. Each field is prefilled from the wizard args under the matching PDFDocumentSigner key, and
 * on commit the trimmed texts are written back to those keys. createControlBody must run before
 * pageCommit, because put skips a field that is null or disposed and then leaves its arg
 * unchanged.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;
import com.rentatix.security.method.pdf.signing.PDFDocumentSigner;

import de.obvara.tools.functor.ArgTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the information stored in the signature dictionary: reason, location and contact.
 */
public class PDFAdditionalInfoPage extends AbstractSecurityWizardPage {

	public static final String ID = PDFAdditionalInfoPage.class.getName();

	private Text cContactInfo;

	private Text cLocation;

	private Text cReason;

	public PDFAdditionalInfoPage(String pageName) {
		super(pageName);
		setTitle(PACKAGE.Messages.getString("PDFAdditionalInfoPage.Title")); //$NON-NLS-1$
		setMayBeSkipped(true);
	}

	@Override
	protected Control createControlBody(Composite parent) {
		// Two columns because field adds exactly two children per call, so each label and its text
		// share one row.
		Composite composite = createGridLayoutComposite(parent, 2, false);
		cReason = field(composite, "PDFAdditionalInfoPage.LabelReason", PDFDocumentSigner.ARG_REASON); //$NON-NLS-1$
		cLocation = field(composite, "PDFAdditionalInfoPage.LabelLocation", PDFDocumentSigner.ARG_LOCATION); //$NON-NLS-1$
		cContactInfo = field(composite, "PDFAdditionalInfoPage.LabelContactInfo", PDFDocumentSigner.ARG_CONTACTINFO); //$NON-NLS-1$
		return composite;
	}

	protected Text field(Composite parent, String labelKey, String arg) {
		new Label(parent, SWT.NONE).setText(PACKAGE.Messages.getString(labelKey));
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// An absent arg prefills an empty field.
		text.setText(ArgTools.getString(getArgs(), arg, "")); //$NON-NLS-1$
		return text;
	}

	@Override
	protected boolean pageCommit() {
		put(PDFDocumentSigner.ARG_REASON, cReason);
		put(PDFDocumentSigner.ARG_LOCATION, cLocation);
		put(PDFDocumentSigner.ARG_CONTACTINFO, cContactInfo);
		return super.pageCommit();
	}

	protected void put(String arg, Text text) {
		if (text == null || text.isDisposed()) {
			return;
		}
		// Trimming and then mapping empty to null stores blank input as no value: "  " becomes
		// null, while " here " becomes "here".
		String value = text.getText().trim();
		getArgs().put(arg, value.isEmpty() ? null : value);
	}
}
