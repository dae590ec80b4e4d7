/*
 * Builds a signer for the first card holder certificate found on a smartcard. A certificate
 * provider limited to the sign application lists the certificates. The card application behind the
 * first certificate gets its card holder certificate and is passed, in a copy of the arguments, to
 * the dispatch smartcard device, which creates the ISigner. When no certificate is found it fails
 * with ObjectCreationException.
 */
package de.obvara.stage.security.device.smartcard.signature;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.smartcard.certificate.InteractiveSmartcardCertificateProvider;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * The stage signer factory for smartcards: the smartcard device's signer for the signature
 * application of the first card holder certificate found on a card in the card system's readers.
 * The PIN is asked when the signer authenticates.
 */
public class SmartcardDigestSignerFactory extends CommonStageSignerFactory {

	public static final String ID = SmartcardDigestSignerFactory.class.getName();

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		InteractiveSmartcardCertificateProvider provider = new InteractiveSmartcardCertificateProvider();
		provider.setSecurityApplication(ISignApplication.class);
		// The card application taken from this provider below is handed on to the signer, so the
		// provider is told not to close its card connections.
		provider.setCloseConnections(false);
		Iterator<IX509Certificate> certificates = provider.lookupCertificates(null);
		if (!certificates.hasNext()) {
			throw new ObjectCreationException("no smartcard with a signature application"); //$NON-NLS-1$
		}
		// Only the first certificate returned is used; any others are ignored.
		IX509Certificate certificate = certificates.next();
		ISignApplication application = (ISignApplication) provider.getCardApplication(certificate);
		application.setCardHolderCertificate(provider.getCardHolderCertificate(certificate));
		// The card application is put into args.copy(), not into the caller's args.
		IArgs signerArgs = args.copy();
		signerArgs.put(SmartcardDevice.ARG_CARD_APPLICATION, application);
		return (ISigner) DeviceTools.toDevice(DispatchSmartcardDeviceProvider.class, null)
				.createApplication(ISigner.class.getName(), signerArgs);
	}

	@Override
	public boolean supportsPkcs1() {
		// Tells the common factory that PKCS#1 is supported.
		return true;
	}
}
