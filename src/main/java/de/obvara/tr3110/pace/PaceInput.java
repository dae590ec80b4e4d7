package de.obvara.tr3110.pace;

/**
 * Common base of the inputs of the PACE functions (establish channel and others).
 */
public abstract class PaceInput {

	/**
	 * Protected, so only subclasses create inputs.
	 */
	protected PaceInput() {
		super();
	}
}
