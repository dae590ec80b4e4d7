/*
 * Lets the user pick a certificate from the library and keeps the choice as a serialized selector
 * string rather than as the certificate. pick opens a picker filtered to non-empty folders, and to
 * key entries if keysOnly is set, serializes a selector built from the chosen certificate and
 * shows its subject. setCertificateSelector works the other way, resolving the string against the
 * certificate provider; the label then shows the subject, the raw selector when nothing is found,
 * or a none text.
 */
package com.rentatix.security.certstore;

import com.rentatix.security.device.keystore.signing.ui.KeystoreCertificatePicker;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows the certificate chosen from the certificate library and a button to choose another; the
 * choice is kept as a certificate selector definition (see
 * {@link CertificateFilterTools#createCertificateFilter(String)}).
 */
public class CertificateSelectorFromLibControl extends Composite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The selector definition the control holds, <code>null</code> if none.
	 */
	public static String getCertificateSelectorAndStorePassword(CertificateSelectorFromLibControl control) {
		return control.getCertificateSelector();
	}

	/**
	 * Show the certificate that <code>selector</code> finds.
	 */
	public static void setCertificateSelectorAndPassword(CertificateSelectorFromLibControl control, String selector) {
		control.setCertificateSelector(selector);
	}

	private final Button button;

	/**
	 * Null when nothing is chosen; setCertificateSelector turns empty input into null.
	 */
	private String certificateSelector;

	private final Label label;

	/**
	 * Read only when the picker opens, so a change affects the next pick.
	 */
	private boolean keysOnly;

	public CertificateSelectorFromLibControl(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		label = new Label(this, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button = new Button(this, SWT.PUSH);
		button.setText(Msg.getString("CertificateSelectorFromLibControl.ButtonSelect")); //$NON-NLS-1$
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pick();
			}
		});
		// Starts with the none text, since no selector is set yet.
		updateLabel(null);
	}

	public String getCertificateSelector() {
		return certificateSelector;
	}

	public boolean isKeysOnly() {
		return keysOnly;
	}

	protected void pick() {
		KeystoreCertificatePicker picker = new KeystoreCertificatePicker(getShell());
		CertificateLibraryControl.FilterConfiguration filter = new CertificateLibraryControl.FilterConfiguration();
		filter.setKeysOnly(keysOnly);
		filter.setHideEmpty(true);
		picker.setFilterConfiguration(filter);
		// Cancel, or a picker that returns no certificate, keeps the previous choice unchanged.
		if (picker.open() != Window.OK || picker.getCertificate() == null) {
			return;
		}
		IX509Certificate certificate = picker.getCertificate();
		// If serializing fails, the old selector and label stay and the failure is only logged.
		try {
			certificateSelector = new X509CertificateSelectorSerializer().serialize(X509CertificateSelector
					.createFrom(certificate));
		} catch (Exception e) {
			PACKAGE.Log.warn("cannot describe certificate", e); //$NON-NLS-1$
			return;
		}
		updateLabel(certificate);
	}

	public void setCertificateSelector(String selector) {
		// Empty or null input clears the choice.
		certificateSelector = StringTools.isEmpty(selector) ? null : selector;
		IX509Certificate certificate = null;
		if (certificateSelector != null) {
			try {
				// A lookup that fails or finds nothing leaves certificate null, so the label falls
				// back to the selector text.
				certificate = CertificateProviderTools.lookupCertificate(CertificateProvider.get(),
						CertificateFilterTools.createCertificateFilter(certificateSelector));
			} catch (Exception e) {
				PACKAGE.Log.warn("cannot find certificate {}", certificateSelector, e); //$NON-NLS-1$
			}
		}
		updateLabel(certificate);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		label.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	public void setKeysOnly(boolean keysOnly) {
		this.keysOnly = keysOnly;
	}

	protected void updateLabel(IX509Certificate certificate) {
		if (certificate != null) {
			label.setText(CertificateTools.getSubjectLabel(certificate));
		} else if (certificateSelector != null) {
			label.setText(certificateSelector);
		} else {
			label.setText(Msg.getString("CertificateSelectorFromLibControl.LabelNone")); //$NON-NLS-1$
		}
		// Lays out again because the label's new text may need a different size.
		layout(true);
	}
}
