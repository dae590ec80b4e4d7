/*
 * Builds a signer on the Thales HSM. It asks the Thales certificate provider for certificates that
 * have a private key and are not attribute certificates, and takes the first one as the signer
 * identifier. That identifier goes into a copy of the creation arguments, which the dispatching
 * Thales device then uses to create an ISigner application.
 */
package de.obvara.stage.security.device.thales.signature;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.thales.certificate.ThalesCertificateProvider;
import de.obvara.security.device.thales.device.DispatchThalesDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * The stage signer factory for the Thales HSM (the key store of the Thales preferences): the
 * dispatching Thales device's signer for the first HSM certificate with its private key.
 */
public class ThalesDigestSignerFactory extends CommonStageSignerFactory {

	public static final String ID = ThalesDigestSignerFactory.class.getName();

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setAcceptAttributeCertificates(false);
		selector.setHasPrivateKey(true);
		// The iterator's order decides which key signs; when several certificates match, only the
		// first is used.
		Iterator<?> certificates = ThalesCertificateProvider.get().lookupCertificates(selector);
		if (!certificates.hasNext()) {
			// Having no matching certificate makes creation fail with an exception rather than
			// return null.
			throw new ObjectCreationException("no Thales key"); //$NON-NLS-1$
		}
		IArgs signerArgs = args.copy();
		signerArgs.put(ISigner.ARG_SIGNER_IDENTIFIER, certificates.next());
		return (ISigner) DeviceTools.toDevice(DispatchThalesDeviceProvider.class, null)
				.createApplication(ISigner.class.getName(), signerArgs);
	}

	@Override
	public boolean supportsPkcs1() {
		// Reports PKCS#1 support for every instance, whichever certificate was picked.
		return true;
	}
}
