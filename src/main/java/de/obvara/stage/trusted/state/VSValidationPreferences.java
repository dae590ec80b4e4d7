package de.obvara.stage.trusted.state;

import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IValidationTarget;

/**
 * Status information for the current validation preferences in this
 * application.
 * 
 */
public class VSValidationPreferences extends ValidationState {

	/**
	 * Default constructor.
	 * 
	 */
	public VSValidationPreferences() {
		// No validation target; the cast selects the IValidationTarget constructor of
		// ValidationState.
		super((IValidationTarget) null);
	}

	/**
	 * Constructor.
	 * 
	 * @param timestamp
	 *            The explicit timestamp for this state or 0.
	 */
	public VSValidationPreferences(int timestamp) {
		// Passes the given timestamp on unchanged; 0 means no explicit timestamp.
		super((IValidationTarget) null, timestamp);
	}
}
