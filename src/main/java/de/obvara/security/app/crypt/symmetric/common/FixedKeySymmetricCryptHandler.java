/*
 * Wraps another symmetric handler and keeps one key for every encryption done through it. The
 * first generateKey call asks the delegate for a key and caches it, and encrypt(payload) always
 * uses that cached key, so all data encrypted without an explicit key shares one key until setKey
 * replaces it. Decryption, parsing and all algorithm details are passed straight to the delegate.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.security.device.IDevice;
import de.obvara.tools.reflect.ObjectCreationException;

import javax.crypto.SecretKey;

public class FixedKeySymmetricCryptHandler extends AbstractCryptHandler {
	private ISymmetricCryptHandler delegate;

	private SecretKey key;

	public FixedKeySymmetricCryptHandler(IDevice device,
			ISymmetricCryptHandler handler) throws ObjectCreationException {
		super(device);
		this.delegate = handler;
	}

	@Override
	public byte[] decrypt(IKeyEncryptedData encryptedData)
			throws SymmetricDecryptorException {
		// The key stored in the encrypted data is used, not the fixed key of this handler.
		return getDelegate().decrypt(encryptedData);
	}

	@Override
	public IKeyEncryptedData encrypt(byte[] payload)
			throws SymmetricEncryptorException {
		// Uses the cached key, creating it on the first call; the inherited isSupported check also
		// goes through here and so fixes the key.
		return getDelegate().encrypt(payload, generateKey());
	}

	@Override
	public IKeyEncryptedData encrypt(byte[] payload, SecretKey key)
			throws SymmetricEncryptorException {
		return getDelegate().encrypt(payload, key);
	}

	@Override
	public SecretKey generateKey() throws SymmetricEncryptorException {
		// The delegate creates a key only while none is set, so later calls return the same
		// instance.
		if (key == null) {
			key = getDelegate().generateKey();
		}
		return key;
	}

	@Override
	public String getAlgorithmName() {
		return getDelegate().getAlgorithmName();
	}

	@Override
	public String getAlgorithmOID() {
		return getDelegate().getAlgorithmOID();
	}

	public ISymmetricCryptHandler getDelegate() {
		return delegate;
	}

	public SecretKey getKey() {
		return key;
	}

	@Override
	public SecretKey parseKey(byte[] encodedKey)
			throws SymmetricDecryptorException {
		return getDelegate().parseKey(encodedKey);
	}

	public void setKey(byte[] encodedKey) throws SymmetricDecryptorException {
		// The bytes are parsed by the delegate, so they must suit its key algorithm, or parseKey
		// fails.
		this.key = parseKey(encodedKey);
	}

	public void setKey(SecretKey key) {
		this.key = key;
	}

	@Override
	public int getKeyLength() {
		return getDelegate().getKeyLength();
	}

	@Override
	public String getKeyAlgorithm() {
		return getDelegate().getKeyAlgorithm();
	}

}
