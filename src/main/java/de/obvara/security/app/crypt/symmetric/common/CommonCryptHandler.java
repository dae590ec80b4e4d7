/*
 * Implements symmetric encryption and decryption with the javax.crypto Cipher and KeyGenerator,
 * using the provider name from getProvider. encrypt creates a cipher for getCipherAlgorithm, gets
 * parameters from the generateAlgorithmParameters hook and stores the ciphertext, the algorithm
 * OID, the encoded key and the encoded parameters in a KeyEncryptedData. decrypt reverses this: it
 * reads the ciphertext from the locator, rebuilds the key with parseKey and decodes the parameters
 * through the matching hook. The three parameter hooks return null here, so ciphers run without
 * explicit parameters unless a subclass overrides them.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.security.app.crypt.KeyEncryptedData;
import de.obvara.security.device.IDevice;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public abstract class CommonCryptHandler extends AbstractCryptHandler {

	protected CommonCryptHandler(IDevice device)
			throws ObjectCreationException {
		super(device);
	}

	/**
	 * Must reverse encodeAlgorithmParameters; called only when the stored parameters are not null.
	 */
	protected AlgorithmParameters decodeAlgorithmParameters(byte[] encoded)
			throws GeneralSecurityException, IOException {
		return null;
	}

	@Override
	public byte[] decrypt(IKeyEncryptedData encryptedData)
			throws SymmetricDecryptorException {
		// Kept outside the try so that the finally block can close the stream even if reading
		// fails.
		InputStream in = null;
		try {
			in = encryptedData.getLocator().getInputStream();
			// The whole ciphertext is read into memory before decryption.
			byte[] payload = StreamTools.toByteArray(in);

			byte[] keyData = encryptedData.getKey();
			Cipher cipher = Cipher.getInstance(getCipherAlgorithm(),
					getProvider());
			byte[] rawParams = encryptedData.getAlgorithmParameters();
			AlgorithmParameters params = null;
			if (rawParams != null) {
				params = decodeAlgorithmParameters(rawParams);
			}
			// With params null, the cipher is initialised using only the key.
			cipher.init(Cipher.DECRYPT_MODE, parseKey(keyData), params);
			return cipher.doFinal(payload);
		} catch (IOException e) {
			throw new SymmetricDecryptorException(e);
		} catch (GeneralSecurityException e) {
			throw new SymmetricDecryptorException(e);
		} finally {
			// Closes the stream on success and on failure; in stays null if getting the stream
			// threw.
			StreamTools.close(in);
		}
	}

	protected byte[] encodeAlgorithmParameters(AlgorithmParameters params)
			throws GeneralSecurityException, IOException {
		return null;
	}

	@Override
	public IKeyEncryptedData encrypt(byte[] payload)
			throws SymmetricEncryptorException {
		// A fresh random key is created for each call, and it is returned inside the result so the
		// data can be decrypted later.
		final SecretKey key = generateKey();
		return encrypt(payload, key);
	}

	@Override
	public IKeyEncryptedData encrypt(byte[] payload, SecretKey key)
			throws SymmetricEncryptorException {
		try {
			Cipher cipher = Cipher.getInstance(getCipherAlgorithm(),
					getProvider());
			// In this class this is null, so the cipher picks its own defaults.
			AlgorithmParameters parameters = generateAlgorithmParameters(cipher);
			cipher.init(Cipher.ENCRYPT_MODE, key, parameters);
			byte[] cipherBytes = cipher.doFinal(payload);

			byte[] rawParams = null;
			if (parameters != null) {
				// Parameters are encoded only when a subclass generated them; otherwise the result
				// carries null parameters.
				rawParams = encodeAlgorithmParameters(parameters);
			}
			// The result records the algorithm OID, not the cipher transformation, together with
			// the raw encoded key.
			return new KeyEncryptedData(new ByteArrayLocator(cipherBytes, "encrypted", "unknown"), getAlgorithmOID(),
					key.getEncoded(), rawParams);
		} catch (GeneralSecurityException e) {
			throw new SymmetricEncryptorException(e);
		} catch (IOException e) {
			throw new SymmetricEncryptorException(e);
		}
	}

	protected AlgorithmParameters generateAlgorithmParameters(Cipher cipher)
			throws GeneralSecurityException {
		return null;
	}

	@Override
	public SecretKey generateKey() throws SymmetricEncryptorException {
		try {
			KeyGenerator gen = KeyGenerator.getInstance(getKeyAlgorithm(),
					getProvider());
			// The key size comes from getKeyLength, in bits as KeyGenerator.init expects.
			gen.init(getKeyLength());
			return gen.generateKey();
		} catch (GeneralSecurityException e) {
			throw new SymmetricEncryptorException(e);
		}
	}

	protected abstract String getCipherAlgorithm();

	@Override
	public abstract String getKeyAlgorithm();

	protected String getProvider() {
		return "BC";
	}

	@Override
	public SecretKey parseKey(byte[] keyData)
			throws SymmetricDecryptorException {
		// The bytes are wrapped unchanged and tagged with the key algorithm, with no check of
		// their length here.
		return new SecretKeySpec(keyData, getKeyAlgorithm());
	}

}
