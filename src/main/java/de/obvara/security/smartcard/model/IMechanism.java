package de.obvara.security.smartcard.model;

/**
 * A cryptographic mechanism of a card key: the operation, the algorithm reference or id for
 * MANAGE SECURITY ENVIRONMENT, the security environment to restore and the encodings.
 */
public interface IMechanism {

	/**
	 * The algorithm id (hex) for MSE, or <code>null</code>.
	 */
	public String getAlgorithmId();

	/**
	 * The algorithm reference for MSE, -1 when none.
	 */
	public int getAlgorithmRef();

	/**
	 * The supported hash algorithms (comma separated names), or <code>null</code> for any.
	 */
	public String getHashAlgorithmNames();

	/**
	 * The key that IPrivateKeyInfo.lookupMechanism uses. Throughout this interface, -1 and null
	 * stand for "none", matching the defaults in Mechanism.
	 */
	public String getId();

	public String getInputEncodingAlgorithmName();

	/**
	 * The operation, e.g. "sign", "decrypt", "authenticate".
	 */
	public String getOperation();

	public String getOutputEncodingAlgorithmName();

	/**
	 * The security environment to restore, -1 when none.
	 */
	public int getSecurityEnvironment();
}
