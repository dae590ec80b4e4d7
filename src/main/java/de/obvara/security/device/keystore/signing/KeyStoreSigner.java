/*
 * Signs with a software private key that is loaded during authentication and dropped again on
 * deauthentication or disposal. The key comes from one of two places, fixed by the constructor: an
 * alias of a Java KeyStore unlocked with the PIN or a password asked for, or a private key
 * provider queried for the signer's certificate. basicSign refuses to run until a key has been
 * loaded. It then picks a raw "NONEwith…" JCA signature that matches the key's algorithm. The
 * one-element certificate path feeds the certificate-based getters and the principal.
 */
package de.obvara.security.device.keystore.signing;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.message.MessageTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;

/**
 * A signer using a software private key: a key entry of a Java
 * {@link KeyStore} or the key a private key provider holds for the certificate.
 * <p>
 * The data to sign is the encoded DigestInfo: RSA keys sign it as it is
 * (PKCS#1 v1.5), EC and DSA keys sign the digest value.
 */
public class KeyStoreSigner extends CommonSigner {

	/**
	 * A fixed list that getSupportedHashAlgorithmNames hands out unchanged, so every caller shares
	 * this one instance.
	 */
	private static final Collection<String> SUPPORTED_HASH_ALGORITHMS = Arrays.asList(
			"SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "RIPEMD160"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * Set only by the keystore constructor and null on the provider path, as is the alias below.
	 */
	private final KeyStore keyStore;

	private final String alias;

	/**
	 * Being non-null is what sends basicAuthenticate down the provider branch instead of
	 * KeyStore.getKey.
	 */
	private final IPrivateKeyProvider keyProvider;

	/**
	 * Set only by basicAuthenticate and cleared by basicDeauthenticate and basicDispose; while it
	 * is null, basicSign fails with "not authenticated".
	 */
	private PrivateKey privateKey;

	/**
	 * A signer for the key entry <code>alias</code> of <code>keyStore</code>.
	 */
	public KeyStoreSigner(IDevice device, KeyStore keyStore, String alias,
			IX509PublicKeyCertificate certificate) {
		super(device);
		this.keyStore = keyStore;
		this.alias = alias;
		this.keyProvider = null;
		// The path holds only the signer's own certificate, with no issuers.
		setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
	}

	/**
	 * A signer for the key <code>keyProvider</code> holds for
	 * <code>certificate</code>.
	 */
	public KeyStoreSigner(IDevice device, IPrivateKeyProvider keyProvider,
			IX509PublicKeyCertificate certificate) {
		super(device);
		this.keyStore = null;
		this.alias = null;
		this.keyProvider = keyProvider;
		// Same one-element path as the keystore constructor, so getCertificate returns this
		// certificate on both paths.
		setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		if (keyProvider != null) {
			Secret pin = getAuthenticationPin();
			// no password and none to ask for (headless): canceled, as below; a keystore falls back
			// to the password it was loaded with
			if ((pin == null || pin.isEmpty()) && getPasswordProvider() == null
					&& SecurityEnvironment.get().getPasswordProvider() == null
					&& !(keyProvider instanceof CommonKeyStore)) {
				throw new AuthenticationCanceled();
			}
			// A CommonKeyStore provider reaches this call even with an empty PIN and no password
			// provider, because the check above excludes it.
			privateKey = CommonDevice.getPrivateKey(getCertificate(), this, keyProvider, pin,
					MessageTools.createMessage("", getAuthenticationPromptExpanded())); //$NON-NLS-1$
			return;
		}
		// Keystore path: an authentication PIN that is set is used as the key password, and only
		// an empty or missing one makes the signer ask.
		Secret pin = getAuthenticationPin();
		if (pin == null || pin.isEmpty()) {
			IPasswordProvider passwordProvider = getPasswordProvider();
			pin = passwordProvider == null ? null : passwordProvider.getPassword();
			// Canceled when no password provider is set or when it returns null; an empty Secret
			// it returns is passed on to getKey as it is.
			if (pin == null) {
				throw new AuthenticationCanceled();
			}
		}
		try {
			Key key = keyStore.getKey(alias, pin.getChars());
			// A missing alias (getKey returns null) or a secret-key entry ends here rather than
			// being cast.
			if (!(key instanceof PrivateKey)) {
				throw new SecurityApplicationException("no private key for '" + alias + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			privateKey = (PrivateKey) key;
		} catch (UnrecoverableKeyException e) {
			throw new AuthenticationFailed(e.getLocalizedMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		privateKey = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		privateKey = null;
	}

	@Override
	protected byte[] basicSign(byte[] dataToSign) throws SecurityApplicationException {
		if (privateKey == null) {
			throw new SecurityApplicationException("not authenticated"); //$NON-NLS-1$
		}
		try {
			String keyAlgorithm = privateKey.getAlgorithm();
			Signature signature;
			byte[] input = dataToSign;
			// NONEwithRSA applies PKCS#1 v1.5 type 1 padding to the bytes given, so the whole
			// DigestInfo is passed through. For SHA-256 that is 51 bytes: a 19-byte header plus
			// the 32-byte digest.
			if ("RSA".equalsIgnoreCase(keyAlgorithm)) { //$NON-NLS-1$
				signature = Signature.getInstance("NONEwithRSA"); //$NON-NLS-1$
			} else if ("EC".equalsIgnoreCase(keyAlgorithm) || "ECDSA".equalsIgnoreCase(keyAlgorithm)) { //$NON-NLS-1$ //$NON-NLS-2$
				signature = Signature.getInstance("NONEwithECDSA"); //$NON-NLS-1$
				// ECDSA signs a bare hash, so the DigestInfo is decoded and only its digest value
				// is signed; with SHA-256 that is the 32 digest bytes, not all 51.
				input = DigestTools.decode(dataToSign).getBytes();
			} else if ("DSA".equalsIgnoreCase(keyAlgorithm)) { //$NON-NLS-1$
				signature = Signature.getInstance("NONEwithDSA"); //$NON-NLS-1$
				input = DigestTools.decode(dataToSign).getBytes();
			} else {
				throw new SecurityApplicationException("Unsupported key algorithm: " + keyAlgorithm); //$NON-NLS-1$
			}
			// A fresh Signature is made on each call, so no engine state carries over between
			// signatures.
			signature.initSign(privateKey);
			signature.update(input);
			return signature.sign();
		} catch (GeneralSecurityException | IOException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected IPrincipal createPrincipal(final IX509PublicKeyCertificate x509) {
		// The principal is identified by the certificate serial number as a string. Because
		// createIssuer returns null, no issuer principal is built.
		return new CommonX509Principal(getDevice(), x509.getSerialNumber().toString()) {
			@Override
			protected IX509PublicKeyCertificate createCertificate() {
				return x509;
			}

			@Override
			protected CommonX509Principal createIssuer() {
				return null;
			}
		};
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public int getApproximatedContainerSize() {
		// A fixed estimate of 16 * 1024 = 16384 bytes, whatever the key or certificate.
		return 16 * 1024;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		IX509PublicKeyCertificate certificate = getCertificate();
		// The name is taken from the certificate's public key, for example "RSA" or "EC", not from
		// the loaded private key, so it is available before authentication.
		return certificate == null ? null : certificate.getPublicKey().getAlgorithm();
	}

	@Override
	public String getLabel() {
		return "Keystore signer"; //$NON-NLS-1$
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_HASH_ALGORITHMS;
	}

	@Override
	public boolean isBasic() {
		return true;
	}

}
