/*
 * Checks a secret by trying to unlock the private key of a certificate. isValid wraps the secret
 * in a ConstantPasswordProvider and asks the key provider for that key. A returned key means valid
 * and an UnrecoverableKeyException means invalid. The key provider is either looked up through
 * PrivateKeyProviderTools or passed in by the caller.
 */
package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.authenticate.IPasswordValidator;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.UnrecoverableKeyException;

/**
 * A special password validator that uses a {@link PrivateKey}. The validation
 * operation tries to access the private key of an asymmetric keypair and
 * requires some {@link Secret} as an access key.
 * 
 */
public class PrivateKeyPasswordVerifier implements IPasswordValidator {

	private IPrivateKeyProvider keyProvider;

	private IX509PublicKeyCertificate certificate;

	public PrivateKeyPasswordVerifier(IX509PublicKeyCertificate certificate) {
		super();
		this.certificate = certificate;
		// The lookup runs before the null checks, so a null certificate gets a null provider here
		// and then fails with the certificate message, not "No key available."
		this.keyProvider = PrivateKeyProviderTools.getKeyProvider(certificate);
		if (certificate == null) {
			throw new IllegalStateException("IX509PublicKeyCertificate must not be null");
		}
		if (keyProvider == null) {
			throw new IllegalStateException("No key available.");
		}
	}

	public PrivateKeyPasswordVerifier(IX509PublicKeyCertificate certificate,
			IPrivateKeyProvider keyProvider) {
		super();
		if (certificate == null) {
			throw new IllegalStateException("IX509PublicKeyCertificate must not be null");
		}
		this.certificate = certificate;
		this.keyProvider = keyProvider;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public IPrivateKeyProvider getKeyProvider() {
		return keyProvider;
	}

	@Override
	public boolean isValid(Secret secret) throws IOException {
		try {
			// Any return, even a null key, counts as valid. Only UnrecoverableKeyException means a
			// wrong password, and an IOException reaches the caller.
			getKeyProvider().getPrivateKey(getCertificate(), new ConstantPasswordProvider(secret));
			return true;
		} catch (UnrecoverableKeyException e) {
			// wrong password
		}
		return false;
	}
}
