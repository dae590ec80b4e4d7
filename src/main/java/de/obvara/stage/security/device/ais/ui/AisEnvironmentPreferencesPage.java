/*
 * Preferences page for the AIS environment: service address, customer name, SSL client certificate
 * and that certificate's password. The chosen certificate is kept in the sslClientCert field. On
 * load it is found by turning the stored filter string into a certificate filter and looking it up
 * through the certificate provider. The keystore picker replaces it, and on commit it is stored as
 * a serialized selector of issuer and serial number, not as the certificate itself. The password
 * is held as a Secret in the same preferences. The certificate label is always derived from the
 * field through getSslClientCertLabelText.
 */
package de.obvara.stage.security.device.ais.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.security.certstore.CertificateLibraryControl;
import com.rentatix.security.device.keystore.signing.ui.KeystoreCertificatePicker;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.device.ais.AisEnvironment;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AisEnvironmentPreferencesPage extends CommonPreferencesPage {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Text customerNameText;

	private Text serviceAddressText;

	/**
	 * The current certificate selection; null means none. Both the label and pageCommit derive
	 * from it.
	 */
	private IX509PublicKeyCertificate sslClientCert;

	private Label sslClientCertLabel;

	private Text sslClientCertPasswordText;

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		IPreferences prefs = getPreferences();
		serviceAddressText.setText(prefs.get("serviceAddress", "")); //$NON-NLS-1$ //$NON-NLS-2$
		customerNameText.setText(prefs.get("customerName", "")); //$NON-NLS-1$ //$NON-NLS-2$

		// Read without a default, so the value is null when no certificate reference has been
		// stored.
		String sslClientCertString = prefs
				.get("sslClientCert"); //$NON-NLS-1$
		try {
			// If creating the filter or the lookup throws ObjectCreationException, the field is
			// cleared and the label blanked. A lookup that yields null also gives an empty label
			// through getSslClientCertLabelText.
			IX509CertificateFilter filter = CertificateFilterTools
					.createCertificateFilter(sslClientCertString);
			sslClientCert = (IX509PublicKeyCertificate) CertificateProviderTools
					.lookupCertificate(CertificateProvider.get(), filter);
			sslClientCertLabel.setText(getSslClientCertLabelText());
		} catch (ObjectCreationException e) {
			sslClientCert = null;
			sslClientCertLabel.setText(""); //$NON-NLS-1$
		}

		// This local variable has the same name as the password field, which is why the next call
		// uses this.sslClientCertPasswordText to reach the widget.
		Secret sslClientCertPasswordText = PreferencesTools.getSecret(
				getPreferences(),
				"sslClientCertPassword", Secret.EMPTY); //$NON-NLS-1$
		SWTTools.setText(this.sslClientCertPasswordText,
				sslClientCertPasswordText);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns hold a label and a text field per row; the certificate group spans both
		// columns.
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
		setControl(composite);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("AisEnvironmentPreferencesPage.serviceAddressLabel.text")); //$NON-NLS-1$

		serviceAddressText = new Text(composite, SWT.BORDER);
		serviceAddressText.setLayoutData(new GridData(SWT.FILL, 0, true, false));

		label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("AisEnvironmentPreferencesPage.customerNameLabel.text")); //$NON-NLS-1$

		customerNameText = new Text(composite, SWT.BORDER);
		customerNameText.setLayoutData(new GridData(SWT.FILL, 0, true, false));

		Group sslClientCertGroup = new Group(composite, SWT.NONE);
		GridLayout sslClientCertGroupLayout = new GridLayout();
		SWTTools.configureLayout(sslClientCertGroupLayout, true);
		sslClientCertGroup.setLayout(sslClientCertGroupLayout);
		sslClientCertGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 2, 1));
		sslClientCertGroup.setText(Msg.getString("AisEnvironmentPreferencesPage.sslClientCertGroup.text")); //$NON-NLS-1$

		Composite sslClientCertComposite = new Composite(sslClientCertGroup,
				SWT.NONE);
		GridLayout sslClientCertLayout = new GridLayout(2, false);
		SWTTools.configureLayout(sslClientCertLayout, false);
		sslClientCertComposite.setLayout(sslClientCertLayout);
		sslClientCertComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));

		// A wrapping label that fills its cell keeps a long subject and issuer text inside the
		// page; the choose button stays at the top beside it.
		sslClientCertLabel = new Label(sslClientCertComposite, SWT.WRAP);
		sslClientCertLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		Button chooseButton = new Button(sslClientCertComposite, SWT.NONE);
		chooseButton
				.setLayoutData(new GridData(0, SWT.TOP, false, false));
		chooseButton.setText(Msg.getString("AisEnvironmentPreferencesPage.sslClientCertButton.text")); //$NON-NLS-1$
		chooseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				KeystoreCertificatePicker ksDialog = new KeystoreCertificatePicker(
						getShell());
				// The picker is set to hide empty entries and to list only entries with keys.
				CertificateLibraryControl.FilterConfiguration filterConfig = new CertificateLibraryControl.FilterConfiguration();
				filterConfig.setHideEmpty(true);
				filterConfig.setKeysOnly(true);
				ksDialog.setFilterConfiguration(filterConfig);
				int result = ksDialog.open();
				// Cancelling the picker leaves the previous selection and label unchanged.
				if (result == Window.OK) {
					sslClientCert = ksDialog.getCertificate();
					sslClientCertLabel.setText(getSslClientCertLabelText());
				}
			}
		});

		Composite sslClientCertPasswordComposite = new Composite(
				sslClientCertGroup, SWT.NONE);
		GridLayout sslClientCertPasswordLayout = new GridLayout(2, false);
		SWTTools.configureLayout(sslClientCertPasswordLayout, false);
		sslClientCertPasswordComposite.setLayout(sslClientCertPasswordLayout);
		sslClientCertPasswordComposite.setLayoutData(new GridData(SWT.FILL, 0,
				true, false));

		label = new Label(sslClientCertPasswordComposite, SWT.NONE);
		label.setText(Msg.getString("AisEnvironmentPreferencesPage.sslClientCertPasswordLabel.text")); //$NON-NLS-1$

		// SWT.PASSWORD masks the typed characters.
		sslClientCertPasswordText = new Text(
				sslClientCertPasswordComposite, SWT.BORDER | SWT.PASSWORD);
		sslClientCertPasswordText.setLayoutData(new GridData(SWT.FILL, 0, true,
				false));
	}

	/**
	 * The preferences this page reads and writes are backed by the AIS environment.
	 */
	protected IPreferencesSupport getPreferencesSupport() {
		return AisEnvironment.get();
	}

	protected String getSslClientCertLabelText() {
		// An empty string covers both a certificate never chosen and one that failed to load.
		if (sslClientCert == null) {
			return ""; //$NON-NLS-1$
		}
		return Msg.getString("AisEnvironmentPreferencesPage.sslClientCertLabel.text", //$NON-NLS-1$
				CertificateTools.getSubjectLabel(sslClientCert),
				CertificateTools.getIssuerLabel(sslClientCert));
	}

	@Override
	protected boolean pageCommit() {
		IPreferences prefs = getPreferences();
		// Address and customer name are stored even when empty, while a missing certificate
		// removes its key.
		prefs.put("serviceAddress", //$NON-NLS-1$
				serviceAddressText.getText());
		prefs.put("customerName", customerNameText.getText()); //$NON-NLS-1$

		if (sslClientCert == null) {
			prefs.remove("sslClientCert"); //$NON-NLS-1$
		} else {
			// Only issuer and serial number are stored, which is enough for the lookup in
			// basicUpdateView to find the same certificate again.
			X509CertificateSelector filter = new X509CertificateSelector();
			filter.setIssuer(sslClientCert.getIssuerX500Principal());
			filter.setSerialNumber(sslClientCert.getSerialNumber());
			X509CertificateSelectorSerializer s = new X509CertificateSelectorSerializer();
			try {
				prefs.put("sslClientCert", s.serialize(filter)); //$NON-NLS-1$
			} catch (IOException e) {
				// the stored certificate reference stays unchanged
			}
		}
		// The password is always written, even when empty, from the characters of the text field.
		PreferencesTools.putSecret(prefs,
				"sslClientCertPassword", //$NON-NLS-1$
				Secret.hideTrimmed(sslClientCertPasswordText.getText()
						.toCharArray()));
		// The base commit runs last, after all values have been put into the preferences.
		boolean ok = super.pageCommit();
		return ok;
	}
}
