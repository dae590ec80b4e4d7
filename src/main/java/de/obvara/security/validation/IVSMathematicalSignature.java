/*
 * Validation state of a raw signature value, naming its encoding scheme and its encryption and
 * hash algorithms.
 */
package de.obvara.security.validation;

public interface IVSMathematicalSignature extends IValidationState {

	public abstract String getEncodingSchemeName();

	public abstract String getEncryptionAlgorithmName();

	public abstract String getHashAlgorithmName();

	public abstract byte[] getSignature();

}
