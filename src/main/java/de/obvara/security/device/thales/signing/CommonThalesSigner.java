/*
 * Base for signers whose private key lives on a ThalesDevice; the certificate given at
 * construction becomes a one-element certificate path. Authentication looks up a key provider for
 * the certificate and fetches the private key with the expanded prompt and the stored PIN. It then
 * hands the key to the subclass init, which builds the Signature object. That object serves
 * signing until deauthentication or disposal clears it, so signing needs a successful
 * authentication first.
 */
package de.obvara.security.device.thales.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.thales.device.ThalesDevice;
import de.obvara.security.keystore.environment.KeystoreEnvironment;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collection;

/**
 * A signer used together with a :class:`ThalesDevice`.
 */
abstract public class CommonThalesSigner extends CommonSigner {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The supported digest algorithms
	 */
	public final static Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList("MD5", "SHA1", "SHA256", "SHA384", "SHA512", "RIPEMD160",
					"RIPEMD256");

	/**
	 * Argument key that the factory passes when resolving which certificate provider, or store, to
	 * search for the signer certificate.
	 */
	public static final String ARG_SIGNER_STORE = "signerStore";

	private String label;

	/**
	 * Null until the subclass init runs during authentication, and reset to null on
	 * deauthentication and disposal; subclasses sign through it.
	 */
	protected Signature signature;

	/**
	 * Create a signer using given certificate
	 */
	protected CommonThalesSigner(ThalesDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device);
		// The path starts as just the signer certificate; the factory may extend it later with
		// buildCertificatePath.
		this.setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		IPrivateKeyProvider keyProvider = PrivateKeyProviderTools
				.getKeyProvider(getCertificate());
		// The expanded prompt is wrapped in a message with an empty first argument and passed to
		// the private key lookup below.
		IMessage message = MessageTools.createMessage("",
				getAuthenticationPromptExpanded());
		PrivateKey privateKey = CommonDevice.getPrivateKey(getCertificate(),
				this, keyProvider, getAuthenticationPin(), message);
		// The Signature is requested from the same provider that supplied the key, so the engine
		// can use that provider's key object.
		init(privateKey, keyProvider.getProviderName());
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// Once dropped, signing needs a new authenticate, which fetches the key again and rebuilds
		// the Signature.
		signature = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		signature = null;
	}

	/**
	 * Create a principal from the <code>certificate</code>.
	 * 
	 * @return The new {@link IPrincipal}
	 */
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		// The device builds the principal, so every signer on one device uses the same rule.
		return getDevice().createPrincipal(certificate);
	}

	public int getApproximatedContainerSize() {
		return 16384;
	}

	/**
	 * @return The default authentication prompt
	 */
	protected String getAuthenticationPromptDefault() {
		// The certificate's subject label fills the message, so the user sees which key the
		// password is for.
		return Msg.getString("CommonThalesSigner.passwordProvider.message",
				CertificateTools.getSubjectLabel(getCertificate()));
	}

	@Override
	public ThalesDevice getDevice() {
		return (ThalesDevice) super.getDevice();
	}

	/**
	 * @return A label for this signer
	 */
	public String getLabel() {
		// Built once from the certificate's subject label and then reused; toString returns the
		// same text.
		if (label == null) {
			label = Msg.getString("CommonThalesSigner.label",
					CertificateTools.getSubjectLabel(getCertificate()));
		}
		return label;
	}

	public String getPreferredHashAlgorithmName() {
		// The preferred hash comes from the keystore environment, not from this signer's supported
		// list.
		return KeystoreEnvironment.get().getSignatureHashAlgorithm();
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	abstract protected void init(PrivateKey privateKey, String provider)
			throws SecurityApplicationException;

	public boolean isBasic() {
		return true;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
