package de.obvara.security.validation;

/**
 * A validation state that may turn valid once more validation data is available.
 */
public interface IRecoverySupport {

	/**
	 * True if more validation data could still turn this state valid.
	 */
	public boolean isRecoverable();

}
