/*
 * Builds a one-page wizard that collects the certificate argument for CertificateValidatorFactory,
 * which getTargetFactoryId names as the factory this wizard feeds. The page lists the certificate
 * library and becomes complete once a certificate is selected. On commit it writes that
 * certificate into the wizard args. When the args already carry a certificate before the page's
 * control exists, the page reports itself hidden.
 */
package com.rentatix.security.app.validation.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.security.app.validation.CertificateValidatorFactory;
import com.rentatix.security.certstore.CertificateLibraryControl;
import com.rentatix.security.certstore.CertificateStore;
import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.functor.IArgs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The wizard validating a certificate: unless arg <code>certificate</code> is given the user
 * picks one from the certificate library; on finish {@link CertificateValidatorFactory} runs and
 * its {@link de.obvara.security.validation.IVSCertificate} is the result.
 */
public class CertificateValidatorWizardFactory extends CommonWizardFactory<IWizard> {

	/**
	 * Picks the certificate to validate.
	 */
	public static class CertificatePage extends AbstractSecurityWizardPage<CommonWizard> {

		private CertificateLibraryControl control;

		public CertificatePage() {
			super(CertificatePage.class.getName());
			setTitle(PACKAGE.Messages.getString("CertificateValidatorWizard.TitleCertificate")); //$NON-NLS-1$
			// Starts incomplete, so the wizard cannot go on until a selection is made.
			setPageComplete(false);
		}

		@Override
		protected Control createControlBody(Composite parent) {
			control = new CertificateLibraryControl(parent, SWT.NONE);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			// Gives the library list a preferred height of 250 pixels in the grid.
			data.heightHint = 250;
			control.setLayoutData(data);
			control.setInput(CertificateStore.get().getCertificateLibrary());
			// Completion follows the selection on every change, so clearing the selection makes
			// the page incomplete again.
			control.addSelectionChangedListener(e -> setPageComplete(control.getSelectedCertificate() != null));
			return control;
		}

		@Override
		public boolean isHidden() {
			// Hidden only while the control has not been built. Once the page has been shown, it
			// stays visible even when the args hold a certificate.
			return getArgs().get(CertificateValidatorFactory.ARG_CERTIFICATE) != null && control == null;
		}

		@Override
		protected boolean pageCommit() {
			IX509Certificate certificate = control == null ? null : control.getSelectedCertificate();
			// Without a selection, an existing certificate arg is left unchanged.
			if (certificate != null) {
				getArgs().put(CertificateValidatorFactory.ARG_CERTIFICATE, certificate);
			}
			return super.pageCommit();
		}
	}

	/**
	 * The wizard.
	 */
	public static class CertificateValidatorWizard extends CommonWizard {

		public CertificateValidatorWizard(IWizardFactory<?> factory, IArgs args) {
			super(factory, args);
		}

		@Override
		protected void basicStart() {
			addPage(new CertificatePage());
			super.basicStart();
		}
	}

	public static final String ID = CertificateValidatorWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new CertificateValidatorWizard(this, args);
	}

	@Override
	protected String getTargetFactoryId() {
		return CertificateValidatorFactory.ID;
	}
}
