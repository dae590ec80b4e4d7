/*
 * Records the result of checking a raw signature value: the signature bytes and the names of the
 * encryption algorithm, hash algorithm and encoding scheme, on top of the inherited severity and
 * messages. The factories create states with severity 3, 2 or 0 and one message. merge pulls
 * values from another state of the same kind after the inherited merge.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.IMessage;

public class VSMathematicalSignature extends ValidationState implements
		IVSMathematicalSignature {

	/**
	 * IMessage and String inputs are wrapped as error messages, while an IValidationMessage is
	 * added unchanged.
	 */
	static public IVSMathematicalSignature createInvalid(IMessage message) {
		VSMathematicalSignature result = new VSMathematicalSignature(3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	static public IVSMathematicalSignature createInvalid(
			IValidationMessage message) {
		VSMathematicalSignature result = new VSMathematicalSignature(3);
		result.addMessage(message);
		return result;
	}

	static public IVSMathematicalSignature createInvalid(String message) {
		VSMathematicalSignature result = new VSMathematicalSignature(3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	/**
	 * Even at severity 2, the plain message is wrapped with createError, the same as in
	 * createInvalid.
	 */
	static public IVSMathematicalSignature createUnknown(IMessage message) {
		VSMathematicalSignature result = new VSMathematicalSignature(2);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	static public IVSMathematicalSignature createUnknown(
			IValidationMessage message) {
		VSMathematicalSignature result = new VSMathematicalSignature(2);
		result.addMessage(message);
		return result;
	}

	static public IVSMathematicalSignature createUnknown(String message) {
		VSMathematicalSignature result = new VSMathematicalSignature(2);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	static public IVSMathematicalSignature createValid(
			IValidationMessage message) {
		VSMathematicalSignature result = new VSMathematicalSignature(0);
		result.addMessage(message);
		return result;
	}

	private byte[] signature;

	private String encryptionAlgorithmName;

	private String hashAlgorithmName;

	private String encodingSchemeName;

	/**
	 * No validation target is kept; the signature data lives only in the fields.
	 */
	public VSMathematicalSignature() {
		super((IValidationTarget) null);
	}

	public VSMathematicalSignature(int severity) {
		super(null, severity);
	}

	@Override
	public String getEncodingSchemeName() {
		return encodingSchemeName;
	}

	/**
	 * Same value as getEncryptionAlgorithmName.
	 */
	public String getEncryptionAlgorithm() {
		return getEncryptionAlgorithmName();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return encryptionAlgorithmName;
	}

	@Override
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	@Override
	public byte[] getSignature() {
		return signature;
	}

	@Override
	public void merge(IValidationState state) {
		super.merge(state);
		// A source of another type contributes only through the inherited merge. Otherwise its
		// encryption algorithm, hash algorithm and signature replace the current ones, even when
		// null, while the encoding scheme name keeps its value.
		if (!(state instanceof IVSMathematicalSignature)) {
			return;
		}
		IVSMathematicalSignature _state = (IVSMathematicalSignature) state;
		setEncryptionAlgorithmName(_state.getEncryptionAlgorithmName());
		setHashAlgorithmName(_state.getHashAlgorithmName());
		setSignature(_state.getSignature());
	}

	/**
	 * @param encodingSchemeName
	 *            the encodingSchemeName to set
	 */
	public void setEncodingSchemeName(String encodingSchemeName) {
		this.encodingSchemeName = encodingSchemeName;
	}

	public void setEncryptionAlgorithmName(String value) {
		encryptionAlgorithmName = value;
	}

	public void setHashAlgorithmName(String hashAlgorithmName) {
		this.hashAlgorithmName = hashAlgorithmName;
	}

	public void setSignature(byte[] signature) {
		// The array is stored as given, not copied, so later changes by the caller show through
		// getSignature.
		this.signature = signature;
	}
}
