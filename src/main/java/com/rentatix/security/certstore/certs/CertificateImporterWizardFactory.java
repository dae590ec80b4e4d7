package com.rentatix.security.certstore.certs;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Creates the wizard importing certificate files into the certificate library. Args:
 * <code>destinationNode</code> (the container), <code>nodeName</code> (optional name),
 * <code>trusted</code>; the result is the list of nodes created.
 */
public class CertificateImporterWizardFactory extends CommonWizardFactory<IWizard> {

	public static final String ID = CertificateImporterWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new CertificateImporterWizard(this, args);
	}

	/**
	 * The keystore password is never remembered with the args of a finished wizard.
	 */
	@Override
	public void saveArgs(IArgs args) {
		// Null args are not saved at all.
		if (args == null) {
			return;
		}
		IArgs copy = args.copy();
		// Only the password is removed; the file, the trusted flag and the other args are saved as
		// given.
		copy.undefine("password"); //$NON-NLS-1$
		super.saveArgs(copy);
	}
}
