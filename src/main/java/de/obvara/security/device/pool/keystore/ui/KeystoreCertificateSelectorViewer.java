/*
 * Edits an X509CertificateSelector through three inputs: a usage enum, an issuer distinguished
 * name and a decimal serial number. Every input's change listener calls updateModel, and
 * basicUpdateModel rewrites all three selector properties from the controls and recomputes
 * isValid. basicUpdateView does the reverse, turning empty or absent values into blank fields. The
 * import button opens KeystoreCertificatePicker and copies the chosen certificate's issuer, serial
 * and usage into the controls.
 */
package de.obvara.security.device.pool.keystore.ui;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.EnumSignatureCertificateUsageFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.swt.viewer.common.EnumViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;

import java.io.IOException;
import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class KeystoreCertificateSelectorViewer extends
		Viewer<X509CertificateSelector> {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	private EnumViewer<EnumSignatureCertificateUsageFilter> cUsage;

	private TextViewer cIssuer;

	private TextViewer cCertificateSerial;

	/**
	 * Starts true and is cleared when the issuer or serial text cannot be parsed. The selector
	 * keeps its previous value for the property that failed.
	 */
	private boolean isValid = true;

	public KeystoreCertificateSelectorViewer(Composite parent, int style) {
		super(parent, style);
	}

	public KeystoreCertificateSelectorViewer(Composite parent, int style,
			Object... commandIds) {
		super(parent, style, commandIds);
	}

	@Override
	protected void basicUpdateModel() {
		// Reset first, so the flag describes only the current inputs.
		isValid = true;
		
		CertificateUsageFilter filter = CertificateUsageFilter.createFromName(cUsage
				.getEnumItem().getId());
		basicGetValue().setCertificateUsageFilter(filter);
		
		String string = cIssuer.stringValue();
		// An empty field clears the constraint. The cast selects the X500Principal overload of
		// setIssuer for the null argument.
		if (StringTools.isEmpty(string)) {
			basicGetValue().setIssuer((X500Principal) null);
		} else {
			try {
				// The String overload parses the name and signals failure with IOException.
				basicGetValue().setIssuer(string);
			} catch (IOException e) {
				isValid = false;
			}
		}
		string = cCertificateSerial.stringValue();
		if (StringTools.isEmpty(string)) {
			basicGetValue().setSerialNumber(null);
		} else {
			try {
				// Parses the text as a decimal number: "0026" yields 26, while "1A" throws
				// NumberFormatException, which is caught below and marks the input invalid.
				BigInteger val = new BigInteger(string);
				basicGetValue().setSerialNumber(val);
			} catch (Exception e) {
				isValid = false;
			}
		}	
	}

	@Override
	protected void basicUpdateView() {
		CertificateUsageFilter usage = basicGetValue().getCertificateUsageFilter();
		// Falls back to the name "signature" when the selector has no usage filter.
		String name = "signature";
		if (usage != null) {
			name = basicGetValue().getCertificateUsageFilter().getName();
		}
		EnumSignatureCertificateUsageFilter item = EnumSignatureCertificateUsageFilter.META.getItemOrDefault(name);
		cUsage.setEnumItem(item);
		if (basicGetValue().getIssuer() == null) {
			// Blank text stands for "no constraint", matching how basicUpdateModel reads an empty
			// field.
			cIssuer.setValue("");
		} else {
			cIssuer.setValue(basicGetValue().getIssuer().getName());
		}
		if (basicGetValue().getSerialNumber() == null) {
			cCertificateSerial.setValue("");
		} else {
			// Written in decimal, so the text parses back through new BigInteger in
			// basicUpdateModel.
			cCertificateSerial.setValue(basicGetValue().getSerialNumber()
					.toString());
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite parentControl = new Composite(parent, SWT.NONE);
		// The outer grid has two columns; both groups span the full width.
		GridLayoutTools.applyLayout(parentControl, 2, false);
		{
			Group group = new Group(parentControl, SWT.NONE);
			GridLayoutTools.applyLayout(group, 2, true);
			group.setText(Msg
					.getString("KeystoreCertificateSelectorViewer.importgroup.label")); //$NON-NLS-1$
			group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			Button button = new Button(group, SWT.PUSH);
			button.setText(Msg
					.getString("KeystoreCertificateSelectorViewer.import.label")); //$NON-NLS-1$
			button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					onImport();
				}
			});
		}
		{
			Group group = new Group(parentControl, SWT.NONE);
			GridLayoutTools.applyLayout(group, 2, true);
			group.setText(Msg
					.getString("KeystoreCertificateSelectorViewer.inputgroup.label")); //$NON-NLS-1$
			group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			{
				Label label = new Label(group, SWT.NONE);
				label
						.setText(Msg
								.getString("KeystoreCertificateSelectorViewer.usage.label")); //$NON-NLS-1$
				cUsage = new EnumViewer<EnumSignatureCertificateUsageFilter>(
						group, SWT.NONE);
				cUsage
						.setEnumMeta(EnumSignatureCertificateUsageFilter.META);
				// Any change to usage, issuer or serial immediately rewrites the model and
				// revalidates.
				cUsage.addValueChangedListener(new IValueChangedListener() {
					public void valueChanged(ValueChangedEvent event) {
						updateModel();
					}
				});
			}
			{
				Label label = new Label(group, SWT.NONE);
				label
						.setText(Msg
								.getString("KeystoreCertificateSelectorViewer.issuer.label")); //$NON-NLS-1$
				cIssuer = new TextViewer(group, SWT.BORDER);
				GridLayoutTools.applyHorizontalFill(cIssuer.getControl());
				cIssuer.addValueChangedListener(new IValueChangedListener() {
					public void valueChanged(ValueChangedEvent event) {
						updateModel();
					}
				});
			}
			{
				Label label = new Label(group, SWT.NONE);
				label
						.setText(Msg
								.getString("KeystoreCertificateSelectorViewer.serialnumber.label")); //$NON-NLS-1$
				cCertificateSerial = new TextViewer(group, SWT.BORDER);
				GridLayoutTools.applyHorizontalFill(cCertificateSerial
						.getControl());
				cCertificateSerial
						.addValueChangedListener(new IValueChangedListener() {
							public void valueChanged(ValueChangedEvent event) {
								updateModel();
							}
						});
			}
		}
		return parentControl;
	}

	@Override
	protected X509CertificateSelector defaultValue() {
		// Each viewer without a given value edits a fresh, unconstrained selector.
		return new X509CertificateSelector();
	}

	public boolean isValid() {
		return isValid;
	}

	protected void onImport() {
		KeystoreCertificatePicker dialog = new KeystoreCertificatePicker(
				getControl().getShell());
		dialog.open();
		// A null certificate, which the picker returns after a cancel, leaves the fields
		// unchanged.
		if (dialog.getCertificate() != null) {
			onImport(dialog.getCertificate());
		}
	}

	protected void onImport(IX509PublicKeyCertificate certificate) {
		if (certificate == null) {
			return;
		}
		X500Principal issuer = certificate.getIssuerX500Principal();
		// getName() gives the issuer in RFC 2253 form, which setIssuer(String) parses back when
		// the model updates.
		cIssuer.setValue(issuer.getName());

		BigInteger certNum = certificate.getSerialNumber();
		cCertificateSerial.setValue(certNum.toString());
		
		String certUtility = certificate.getCertificateUsage().getName();
		// A usage name with no matching enum item falls back to SIGNATURE.
		EnumSignatureCertificateUsageFilter signatureUsage = EnumSignatureCertificateUsageFilter.META.getItem(certUtility);
		if (signatureUsage == null) {
			signatureUsage = EnumSignatureCertificateUsageFilter.SIGNATURE;
		}
		cUsage.setEnumItem(signatureUsage);
	}
}
