package de.obvara.security.standard.validation;

import de.obvara.security.validation.IChangeProvider;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;

import java.io.IOException;
import java.util.List;

/**
 * Result of comparing a calculated digest against a reference digest, optionally with a provider
 * for later document changes.
 */
public class VSDigest extends ValidationState implements IVSDigest {

	/**
	 * Create a new invalid state instance with a message.
	 * 
	 * @param message
	 *            The message to add
	 * @return A new state instance.
	 */
	static public VSDigest createInvalid(IValidationMessage message) {
		VSDigest result = new VSDigest(3);
		result.addMessage(message);
		return result;
	}

	static public IVSDigest createUnknown(IValidationMessage message) {
		VSDigest result = new VSDigest(2);
		result.addMessage(message);
		return result;
	}

	/**
	 * Create a new valid state instance with a message.
	 * 
	 * @param message
	 *            The message to add
	 * @return A new state instance.
	 */
	static public IVSDigest createValid(IValidationMessage message) {
		VSDigest result = new VSDigest(0);
		result.addMessage(message);
		return result;
	}

	private byte[] referenceDigest;

	private byte[] calculatedDigest;

	private String algorithmName;

	private IChangeProvider changeProvider;

	/**
	 * -1 means no explicit level, and getChangeLevel then derives one from the severity.
	 */
	private int changeLevel = -1;

	public VSDigest() {
		super((IValidationTarget) null);
	}

	public VSDigest(int severity) {
		super(null, severity);
	}

	public VSDigest(IVSDigest state) {
		super(state);
	}

	@Override
	protected void copy(IValidationState state) {
		super.copy(state);
		IVSDigest _state = (IVSDigest) state;
		algorithmName = _state.getAlgorithmName();
		calculatedDigest = _state.getCalculatedDigest();
		// changeLevel and changeProvider are not copied.
		referenceDigest = _state.getReferenceDigest();
	}

	/**
	 * A name describing the digest algorithm for this link validation.
	 * 
	 * @return A name describing the digest algorithm for this link validation.
	 * 
	 * @see IVSDigest#getAlgorithmName()
	 */
	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	/**
	 * @return the calculatedDigest
	 */
	@Override
	public byte[] getCalculatedDigest() {
		return calculatedDigest;
	}

	/**
	 * A level describing the perceived change level.
	 * 
	 * @return A level describing the perceived change level.
	 * 
	 * @see IVSDigest#getChangeLevel()
	 */
	@Override
	public int getChangeLevel() {
		// Derived level: -1 if undefined, 0 if valid, otherwise 2. For example, an invalid state
		// with no explicit level reports 2.
		if (changeLevel == -1) {
			if (isUndefined()) {
				return -1;
			}
			if (isValid()) {
				return 0;
			}
			return 2;
		}
		return changeLevel;
	}

	public IChangeProvider getChangeProvider() {
		return changeProvider;
	}

	/**
	 * @return the referenceDigest
	 */
	@Override
	public byte[] getReferenceDigest() {
		return referenceDigest;
	}

	/**
	 * A list of subsequent document changes if available.
	 * 
	 * @return A list of subsequent document changes or <code>null</code> if not
	 *         available.
	 * 
	 * @see IVSDigest#getSubsequentChanges()
	 */
	@Override
	public List<IDocumentChange> getSubsequentChanges() {
		if (getChangeProvider() != null) {
			try {
				return getChangeProvider().getSubsequentChanges();
			} catch (IOException e) {
				// An I/O failure is only printed, and the caller gets null as if no changes were
				// available.
				e.printStackTrace();
			}
		}
		return null;
	}

	public void increaseChangeLevel(int additionalLevel) {
		// Only raises the level. With the initial -1, a call with 0 sets it to 0, and a later call
		// with 0 changes nothing.
		if (additionalLevel > changeLevel) {
			changeLevel = additionalLevel;
		}
	}

	@Override
	public void merge(IValidationState state) {
		super.merge(state);
		if (!(state instanceof IVSDigest)) {
			return;
		}
		IVSDigest _state = (IVSDigest) state;
		// Values from the other state overwrite these, even when they are null.
		setAlgorithmName(_state.getAlgorithmName());
		setCalculatedDigest(_state.getCalculatedDigest());
		setReferenceDigest(_state.getReferenceDigest());
	}

	public void setAlgorithmName(String algorithmName) {
		this.algorithmName = algorithmName;
	}

	/**
	 * @param calculatedDigest
	 *            the calculatedDigest to set
	 */
	public void setCalculatedDigest(byte[] calculatedDigest) {
		this.calculatedDigest = calculatedDigest;
	}

	/**
	 * @param changeLevel
	 *            the changeLevel to set
	 */
	public void setChangeLevel(int changeLevel) {
		this.changeLevel = changeLevel;
	}

	/**
	 * @param changeProvider
	 *            the changeProvider to set
	 */
	public void setChangeProvider(IChangeProvider changeProvider) {
		this.changeProvider = changeProvider;
	}

	/**
	 * @param referenceDigest
	 *            the referenceDigest to set
	 */
	public void setReferenceDigest(byte[] referenceDigest) {
		this.referenceDigest = referenceDigest;
	}
}
