/*
 * Builds an SWT panel for choosing a client certificate and entering its password: a wrapping
 * label shows the chosen certificate's subject and issuer, a button opens a certificate picker,
 * and a masked field holds the password. Picking a certificate through the button calls
 * setCertificate. That method stores the certificate, refreshes the label, looks up a stored
 * secret keyed by the certificate's unique identifier in the security environment, and writes it
 * into the password field. Callers read the result back through getCertificate and getPassword.
 * The constructor runs init first, because the setters write into widgets that init creates.
 */
package com.rentatix.service.jms;

import com.rentatix.security.certstore.CertificateStoreTools;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SignerControl extends Composite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Listeners registered by callers, notified in registration order by triggerModify; a listener
	 * added twice is notified twice, and removeModifyListener drops only its first occurrence.
	 */
	private final List<ModifyListener> modifyListeners = new ArrayList<>();

	/**
	 * The certificate currently chosen, null until setCertificate is called.
	 */
	private IX509PublicKeyCertificate sslClientCert;

	private Label certLabel;

	private Text certPasswordText;

	public SignerControl(Composite parent, int style) {
		super(parent, style);
		init();
	}

	public void addModifyListener(ModifyListener l) {
		modifyListeners.add(l);
	}

	public IX509PublicKeyCertificate getCertificate() {
		return sslClientCert;
	}

	/**
	 * Converts whatever the field holds at call time, either what the user typed or the secret
	 * that setCertificate filled in.
	 */
	public Secret getPassword() {
		return CryptoTools.toSecret(certPasswordText.getText());
	}

	/**
	 * Without a certificate the label is blanked; otherwise a localized message is filled with the
	 * subject and issuer labels.
	 */
	protected String getSslClientCertLabelText() {
		if (sslClientCert == null) {
			return "";
		}
		return Msg.getString("SignerControl.sslClientCertLabel.text", //$NON-NLS-1$
				CertificateTools.getSubjectLabel(sslClientCert),
				CertificateTools.getIssuerLabel(sslClientCert));
	}

	protected void init() {
		Composite composite_5 = this;
		GridLayout gl_composite_5 = new GridLayout(1, false);
		GridLayoutTools.configureLayout(gl_composite_5, false);
		composite_5.setLayout(gl_composite_5);
		// certificate
		Composite composite_5_1 = new Composite(composite_5, SWT.NONE);
		GridLayout gl_composite_5_1 = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gl_composite_5_1, false);
		composite_5_1.setLayout(gl_composite_5_1);
		composite_5_1.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		certLabel = new Label(composite_5_1, SWT.WRAP);
		certLabel.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		Button certSslButton = new Button(composite_5_1, SWT.NONE);
		certSslButton.setLayoutData(
				new GridData(SWT.NONE, SWT.TOP, false, false, 1, 1));
		certSslButton.setText(
				Msg.getString("SignerControl.sslClientCertButton.text")); //$NON-NLS-1$
		// Only a pick that is a public key certificate is accepted; any other result, including
		// null, leaves the current choice and password unchanged.
		certSslButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IX509Certificate cert = CertificateStoreTools
						.pickCertificate(getShell());
				if (cert instanceof IX509PublicKeyCertificate) {
					setCertificate((IX509PublicKeyCertificate) cert);
				}
			}
		});
		// password
		Composite composite_5_2 = new Composite(composite_5, SWT.NONE);
		GridLayout gl_composite_5_2 = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gl_composite_5_2, false);
		composite_5_2.setLayout(gl_composite_5_2);
		composite_5_2.setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		Label label_1 = new Label(composite_5_2, SWT.NONE);
		label_1.setText(
				Msg.getString("SignerControl.sslClientCertPasswordLabel.text")); //$NON-NLS-1$
		// SWT.PASSWORD masks the typed characters.
		certPasswordText = new Text(composite_5_2, SWT.BORDER | SWT.PASSWORD);
		certPasswordText.setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
	}

	public void removeModifyListener(ModifyListener l) {
		modifyListeners.remove(l);
	}

	public void setCertificate(IX509PublicKeyCertificate cert) {
		this.sslClientCert = cert;
		certLabel.setText(getSslClientCertLabelText());
		// The secret is looked up by the new certificate's unique identifier, so switching
		// certificates overwrites any typed password with the one stored for that certificate,
		// with an empty string as the fallback passed to getStringNotNull.
		String keyId = CertificateTools.getUniqueIdentifier(sslClientCert);
		Secret password = SecurityEnvironment.get().getSecret(keyId);
		setPassword(password);
		// Lays out the whole shell again, since the wrapping label's new text can change its
		// height.
		getShell().layout(true, true);
	}

	public void setPassword(Secret secret) {
		certPasswordText.setText(CryptoTools.getStringNotNull(secret, "")); //$NON-NLS-1$
	}

	/**
	 * Hands the same event object to each registered listener in turn.
	 */
	protected void triggerModify(ModifyEvent event) {
		for (ModifyListener l : modifyListeners) {
			l.modifyText(event);
		}
	}

	public boolean validate() {
		return true;
	}

}
