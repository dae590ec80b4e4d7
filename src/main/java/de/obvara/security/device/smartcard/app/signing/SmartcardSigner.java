/*
 * Adapts a card application that can sign to the common signer flow. The constructor reads the
 * card holder certificate and seeds the certificate path with it, followed by its sorted CA
 * certificates; buildCertificatePath may later replace that path with one built through a
 * certificate registry. The authenticate, deauthenticate, dispose and sign hooks forward to the
 * card application and turn card exceptions into security application exceptions. Each signature
 * the card returns is verified against the certificate's public key before it is handed back, and
 * the PIN, password provider and hash algorithm setters update both the common signer and the card
 * application.
 */
package de.obvara.security.device.smartcard.app.signing;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.ManipulationException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;

import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A Signer backed by a Card Application.
 */
public class SmartcardSigner extends CommonSigner {

	private final ISignApplication cardApplication;

	/**
	 * Read once from the card application at construction; its public key verifies each signature,
	 * and it heads the initial certificate path.
	 */
	private final ICardHolderCertificate certificate;

	/**
	 * Built lazily by getLabel and then cached.
	 */
	private String label;

	public SmartcardSigner(SmartcardDevice device, ISignApplication cardApplication) {
		super(device);
		this.cardApplication = cardApplication;
		certificate = cardApplication.getCardHolderCertificate();
		// Initial path: the end-entity certificate first, then the card's CA certificates in the
		// order CertificateTools.sortCertificates returns.
		List<IX509PublicKeyCertificate> l = new ArrayList<>();
		l.add(certificate);
		l.addAll(CertificateTools.sortCertificates(certificate.getCACertificates()));
		setCertificatePath(l.toArray(new IX509PublicKeyCertificate[l.size()]));
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		try {
			// The common checks run first, and the prompt is copied to the card application before
			// it authenticates, so the card application uses the signer's current prompt.
			getCardApplication().setAuthenticationPrompt(getAuthenticationPrompt());
			getCardApplication().authenticate();
		} catch (CardAuthenticationCanceledException e) {
			throw new AuthenticationCanceled(e.getLocalizedMessage(), e);
		} catch (CardAuthenticationFailedException e) {
			throw new AuthenticationFailed(e.getLocalizedMessage(), e);
		} catch (CardAuthenticationTimeout e) {
			throw new AuthenticationTimeout(e.getLocalizedMessage(), e);
		} catch (CardApplicationException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		if (getCardApplication() != null) {
			try {
				getCardApplication().reset();
			} catch (CardApplicationException e) {
				throw new SecurityApplicationException(e);
			}
		}
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		if (getCardApplication() != null) {
			try {
				getCardApplication().getCardConnection().close(0);
			} catch (CardException e) {
				// ignore - dispose
			}
		}
	}

	protected byte[] basicSign(byte[] message) throws SecurityApplicationException {
		try {
			// The card computes the signature over the given bytes; checkExpectedResult then
			// verifies it and throws ManipulationException on a mismatch.
			byte[] result = getCardApplication().sign(message);
			checkExpectedResult(result, message);
			return result;
		} catch (SecurityApplicationException e) {
			throw e;
		} catch (CardAuthenticationCanceledException e) {
			throw new AuthenticationCanceled(e.getLocalizedMessage(), e);
		} catch (CardAuthenticationFailedException e) {
			throw new AuthenticationFailed(e.getLocalizedMessage(), e);
		} catch (CardAuthenticationTimeout e) {
			throw new AuthenticationTimeout(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			dispose();
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * If possible try construct the certificate path to a trusted anchor and set
	 * it for this signer.
	 */
	public void buildCertificatePath() {
		if (getCertificate() == null) {
			setCertificatePath(new IX509PublicKeyCertificate[0]);
			return;
		}
		// A fresh registry combines the shared additional certificate provider with the card's own
		// CA certificates, so a chain can draw on either source; both are unregistered in finally,
		// whether or not path building throws.
		CompositeCertificateProvider registry = new CompositeCertificateProvider();
		CollectionCertificateProvider provider = null;
		IX509Certificate[] path;
		try {
			registry
					.registerCertificateProvider(AdditionalCertificateProvider.get());
			List<IX509PublicKeyCertificate> certificates = new ArrayList<>(getCertificate()
					.getCACertificates());
			provider = new CollectionCertificateProvider(certificates);
			registry.registerCertificateProvider(provider);
			path = ValidationTools.getCertificatePath(getCertificate(), true,
					registry);
		} finally {
			registry
					.unregisterCertificateProvider(AdditionalCertificateProvider
							.get());
			registry.unregisterCertificateProvider(provider);
		}
		// If no chain is found, the path falls back to the certificate alone; otherwise the result
		// is copied element by element into the narrower array type that setCertificatePath takes.
		if (path == null || path.length == 0) {
			setCertificatePath(new IX509PublicKeyCertificate[] { getCertificate() });
		} else {
			IX509PublicKeyCertificate[] privatePath = new IX509PublicKeyCertificate[path.length];
			System.arraycopy(path, 0, privatePath, 0, path.length);
			setCertificatePath(privatePath);
		}
	}

	/**
	 * Check the result of a call to sign.
	 */
	private void checkExpectedResult(byte[] result, byte[] message) throws SecurityApplicationException {
		// Verification uses the parameter spec reported by the card application.
		if (!PpkTools.validate(result, getCertificate().getPublicKey(),
				getAlgorithmParameterSpec(), message)) {
			throw new ManipulationException();
		}
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return getDevice().createPrincipal(certificate);
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return getCardApplication().getAlgorithmParameterSpec();
	}

	public int getApproximatedContainerSize() {
		return 16384;
	}

	public ISignApplication getCardApplication() {
		return cardApplication;
	}

	@Override
	protected ICardHolderCertificate getCertificate() {
		return certificate;
	}

	@Override
	public SmartcardDevice getDevice() {
		return (SmartcardDevice) super.getDevice();
	}

	public String getEncryptionAlgorithmName() {
		return getCardApplication().getEncryptionAlgorithmName();
	}

	public String getLabel() {
		// Built on the first call as "subject label / serial number @ terminal name" and then
		// cached, so toString reads the terminal name only once and a later change of that name is
		// not reflected.
		if (label == null) {
			StringBuilder builder = new StringBuilder();
			builder.append(CertificateTools.getSubjectLabel(certificate));
			builder.append(" / ");
			builder.append(certificate.getSerialNumber());
			builder.append(" @ ");
			builder.append(getCardApplication().getCardConnection()
					.getCardTerminal().getName());
			label = builder.toString();
		}
		return label;
	}

	public String getPreferredHashAlgorithmName() {
		// Taken from the global smartcard environment, not from the card application; nothing here
		// checks it against getSupportedHashAlgorithmNames.
		return SmartcardEnvironment.get().getSignatureHashAlgorithm();
	}

	@Override
	public int getRestrictionCount() {
		// A negative count means no limit on that side. For example, this -1 and card 3 gives 3;
		// this 5 and card 3 gives 3; -1 on both sides gives -1.
		int thisMax = super.getRestrictionCount();
		int cardMax = getCardApplication().getRestrictionCount();
		if (thisMax < 0) {
			return cardMax;
		}
		if (cardMax < 0) {
			return thisMax;
		}
		return Math.min(thisMax, cardMax);
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return getCardApplication().getSupportedHashAlgorithmNames();
	}

	public boolean isBasic() {
		return true;
	}

	/**
	 * Whether this signer and its card application are valid.
	 * 
	 * @return a boolean.
	 */
	@Override
	public boolean isValid() {
		// Valid only if the common signer is valid and a card application is present and reports
		// itself valid.
		if (!super.isValid()) {
			return false;
		}
		if (getCardApplication() != null && getCardApplication().isValid()) {
			return true;
		}
		return false;
	}

	@Override
	public void setAuthenticationPin(Secret authenticationPin) {
		// Each of these setters stores the value in the common signer first, then forwards the
		// same value to the card application.
		super.setAuthenticationPin(authenticationPin);
		getCardApplication().setAuthenticationPin(authenticationPin);
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName) throws SecurityApplicationException {
		super.setHashAlgorithmName(hashAlgorithmName);
		try {
			// If the card rejects the name, the failure is wrapped, but the common signer has
			// already stored the new name by then.
			getCardApplication().setHashAlgorithmName(hashAlgorithmName);
		} catch (CardApplicationException e) {
			throw new SecurityApplicationException(e);
		}
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		super.setPasswordProvider(passwordProvider);
		getCardApplication().setPasswordProvider(passwordProvider);
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
