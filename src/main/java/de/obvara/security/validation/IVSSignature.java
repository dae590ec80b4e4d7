/*
 * Signature validation state that combines the per-digest states with the mathematical signature
 * state.
 */
package de.obvara.security.validation;

public interface IVSSignature extends IValidationState {

	public abstract IVSDigest[] getDigestStates();

	public abstract IVSMathematicalSignature getSignatureState();
}
