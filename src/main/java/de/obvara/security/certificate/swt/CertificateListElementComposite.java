/*
 * Builds a two-column grid of label and value rows for one certificate. The constructor sets the
 * grid layout before any row is added, and a subclass can append more rows with addRow once the
 * super constructor has returned.
 */
package de.obvara.security.certificate.swt;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;

import java.text.DateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An element of a certificate list: subject, issuer and validity of a certificate as label and
 * value pairs in two columns. Without a certificate nothing is shown.
 */
public class CertificateListElementComposite extends Composite {

	/**
	 * The package's shared bundle, which supplies the label text of every row.
	 */
	private static final de.obvara.tools.message.IMessageBundle Msg = PACKAGE.Messages;

	private final IX509Certificate certificate;

	public CertificateListElementComposite(Composite parent, int style, IX509Certificate certificate) {
		super(parent, style);
		this.certificate = certificate;
		// Two columns that need not be of equal width, so each addRow call fills exactly one row:
		// the label first, then the value.
		GridLayout layout = new GridLayout(2, false);
		setLayout(layout);
		initializeCertificate();
	}

	/**
	 * The two labels are created in this order, which places them left and right in one row. Only
	 * the value column takes extra horizontal space, and a null value shows as empty text.
	 */
	protected void addRow(String label, String value) {
		Label cLabel = new Label(this, SWT.NONE);
		cLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		cLabel.setText(label);
		Label cValue = new Label(this, SWT.NONE);
		cValue.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		cValue.setText(value == null ? "" : value); //$NON-NLS-1$
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	protected void initializeCertificate() {
		if (certificate == null) {
			return;
		}
		addRow(Msg.getString("CertificateListElementComposite.subject.label"), //$NON-NLS-1$
				CertificateTools.getSubjectLabel(certificate));
		addRow(Msg.getString("CertificateListElementComposite.issuer.label"), //$NON-NLS-1$
				CertificateTools.getIssuerLabel(certificate));
		// The default locale's date style drops the time of day, so the validity reads as
		// "notBefore - notAfter" in dates only.
		DateFormat format = DateFormat.getDateInstance();
		addRow(Msg.getString("CertificateListElementComposite.validity.label"), //$NON-NLS-1$
				format.format(certificate.getNotBefore()) + " - " + format.format(certificate.getNotAfter())); //$NON-NLS-1$
	}
}
