package de.obvara.stage.trusted.state;

import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IValidationTarget;

/**
 * Status information for the current signing preferences in this application.
 * 
 */
public class VSSigningPreferences extends ValidationState {

	/**
	 * Default constructor.
	 * 
	 */
	public VSSigningPreferences() {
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
	public VSSigningPreferences(int timestamp) {
		// Passes the given timestamp on unchanged; 0 means no explicit timestamp.
		super((IValidationTarget) null, timestamp);
	}

}
