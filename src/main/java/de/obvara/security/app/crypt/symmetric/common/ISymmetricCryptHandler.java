/*
 * Describes one symmetric algorithm: its names, OID, key algorithm and key length, key generation
 * and parsing, and encryption to and decryption from key-carrying data.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.crypt.IKeyEncryptedData;

import javax.crypto.SecretKey;

/**
 * Encrypts and decrypts with one symmetric algorithm.
 */
public interface ISymmetricCryptHandler extends ISecurityApplication {

	public byte[] decrypt(IKeyEncryptedData encryptedData)
			throws SymmetricDecryptorException;

	public IKeyEncryptedData encrypt(byte[] payload)
			throws SymmetricEncryptorException;

	public IKeyEncryptedData encrypt(byte[] payload, SecretKey key)
			throws SymmetricEncryptorException;

	public SecretKey generateKey() throws SymmetricEncryptorException;

	public String getAlgorithmName();

	public String getAlgorithmOID();

	public String getKeyAlgorithm();

	public int getKeyLength();

	/**
	 * The handler shown probes support by encrypting sample data and answers false on any
	 * exception.
	 */
	public boolean isSupported();

	public SecretKey parseKey(byte[] keyData) throws SymmetricDecryptorException;

}
