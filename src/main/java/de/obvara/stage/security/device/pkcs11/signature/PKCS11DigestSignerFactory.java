package de.obvara.stage.security.device.pkcs11.signature;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.pkcs11.device.PKCS11Device;
import de.obvara.security.device.pkcs11.device.PKCS11DeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * The stage signer factory for PKCS#11 tokens (the modules of the PKCS#11 preferences): the
 * signer of the first token device holding a certificate with its private key, for that
 * certificate. The PIN is asked when the signer authenticates.
 */
public class PKCS11DigestSignerFactory extends CommonStageSignerFactory {

	/**
	 * The fully qualified class name serves as the factory id.
	 */
	public static final String ID = PKCS11DigestSignerFactory.class.getName();

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		// Accepts only public-key certificates that have a private key, since the signer needs
		// that key.
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setAcceptAttributeCertificates(false);
		selector.setHasPrivateKey(true);
		// No filter is passed, so every device of the PKCS#11 provider is tried in list order.
		Iterator<?> devices = DeviceTools.toDeviceProvider(PKCS11DeviceProvider.class).listDevices(null);
		while (devices.hasNext()) {
			PKCS11Device device = (PKCS11Device) devices.next();
			Object certificate;
			try {
				Iterator<?> certificates = device.getCertificateProvider().lookupCertificates(selector);
				certificate = certificates.hasNext() ? certificates.next() : null;
			} catch (RuntimeException e) {
				// A token whose certificate lookup throws is logged and skipped, so one faulty
				// token does not block the remaining ones.
				PACKAGE.Log.warn("no certificates on " + device.getId(), e); //$NON-NLS-1$
				continue;
			}
			if (certificate != null) {
				// A copy is made so the caller's args never receive the signer identifier.
				IArgs signerArgs = args.copy();
				signerArgs.put(ISigner.ARG_SIGNER_IDENTIFIER, certificate);
				// The first device with a matching certificate wins; later devices are not
				// inspected.
				return (ISigner) device.createApplication(ISigner.class.getName(), signerArgs);
			}
		}
		// Also reached when the provider lists no devices at all.
		throw new ObjectCreationException("no PKCS#11 token with a signing key"); //$NON-NLS-1$
	}

	@Override
	public boolean supportsPkcs1() {
		// Always true for this factory.
		return true;
	}
}
