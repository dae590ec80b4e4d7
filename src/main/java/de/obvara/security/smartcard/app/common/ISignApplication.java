package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

/**
 * Creates signatures with a card holder key.
 */
public interface ISignApplication extends ICardHolderApplication {

	/**
	 * The parameters of the signature algorithm (e.g. PSS), or <code>null</code>.
	 */
	public AlgorithmParameterSpec getAlgorithmParameterSpec();

	/**
	 * Name of the key algorithm, e.g. "RSA" or "ECDSA".
	 */
	public String getEncryptionAlgorithmName();

	public String getHashAlgorithmName();

	public Collection<String> getSupportedEncryptionAlgorithmNames();

	/**
	 * May be null before the application is initialized.
	 */
	public Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * The application can still be used (card present, connection open).
	 */
	public boolean isValid();

	/**
	 * Setting the hash can change what getAlgorithmParameterSpec returns.
	 */
	public void setHashAlgorithmName(String hashAlgorithmName) throws CardApplicationException;

	/**
	 * Signs <code>message</code> (hashed with the hash algorithm set).
	 */
	public byte[] sign(byte[] message) throws CardApplicationException;
}
