package de.obvara.stage.trusted.state;

import de.obvara.directorysigner.validation.IVSSecureDirectory;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.system.SystemTools;

/**
 * The top level state for all state data structures of the application.
 * 
 */
public class VSApplication extends ValidationState {

	private VSValidationPreferences validationPreferencesState;

	private VSSigningPreferences signingPreferencesState;

	private VSScriptingPreferences javaScriptPreferencesState;

	private IVSSecureDirectory directoryState;

	/**
	 * Default constructor.
	 * 
	 */
	public VSApplication() {
		// The application state has no validation target; the null is cast to pick the constructor
		// that takes an IValidationTarget.
		super((IValidationTarget) null);
	}

	/**
	 * Constructor.
	 * 
	 * @param timestamp
	 *            The explicit timestamp for this state or 0.
	 */
	public VSApplication(int timestamp) {
		super((IValidationTarget) null, timestamp);
	}

	/**
	 * Return the {@link IVSSecureDirectory} status information for this
	 * application. This may be null if no secure directory state is
	 * maintained by this application run, and is always null on Mac.
	 * 
	 * @return The {@link IVSSecureDirectory} status information for this
	 *         application.
	 */
	public IVSSecureDirectory getDirectoryState() {
		// The platform check comes first, so on Mac null is returned even after setDirectoryState
		// stored a value.
		if (SystemTools.isMac()) {
			return null;
		}
		return directoryState;
	}

	/**
	 * Return the {@link VSScriptingPreferences} status information for this
	 * application.
	 * 
	 * @return The {@link VSScriptingPreferences} status information for this
	 *         application.
	 */
	public VSScriptingPreferences getJavaScriptPreferencesState() {
		return javaScriptPreferencesState;
	}

	/**
	 * Return the {@link VSValidationPreferences} status information for this
	 * application.
	 * 
	 * @return The {@link VSValidationPreferences} status information for this
	 *         application.
	 */
	public VSValidationPreferences getValidationPreferencesState() {
		return validationPreferencesState;
	}

	/**
	 * Register the status information for the current secure directory.
	 * 
	 * @param directoryState
	 *            secure directory status information
	 */
	public void setDirectoryState(IVSSecureDirectory directoryState) {
		this.directoryState = directoryState;
		// Each setter stores the new part and then passes it to increaseState, so the application
		// state is updated on every registration, even when the value is null or unchanged.
		increaseState(directoryState);
	}

	/**
	 * Register the status information for the scripting preferences.
	 * 
	 * @param javaScriptPreferencesState
	 *            The new {@link VSScriptingPreferences} status information for
	 *            this application.
	 */
	public void setJavaScriptPreferencesState(
			VSScriptingPreferences javaScriptPreferencesState) {
		this.javaScriptPreferencesState = javaScriptPreferencesState;
		// Called after the field is set, so the new preferences are already readable through the
		// getter when increaseState runs.
		increaseState(javaScriptPreferencesState);
	}

	/**
	 * Register the status information for the validation preferences.
	 * 
	 * @param validationPreferencesState
	 *            The new {@link VSValidationPreferences} status information for
	 *            this application.
	 */
	public void setValidationPreferencesState(
			VSValidationPreferences validationPreferencesState) {
		this.validationPreferencesState = validationPreferencesState;
		// Replacing the validation preferences keeps only the newest object; the previous one is
		// no longer referenced here.
		increaseState(validationPreferencesState);
	}

	/**
	 * @return The {@link VSSigningPreferences} status information for this
	 *         application.
	 */
	public VSSigningPreferences getSigningPreferencesState() {
		return signingPreferencesState;
	}

	/**
	 * @param signingPreferencesState
	 *            The new {@link VSSigningPreferences} status information for
	 *            this application.
	 */
	public void setSigningPreferencesState(
			VSSigningPreferences signingPreferencesState) {
		this.signingPreferencesState = signingPreferencesState;
		// Same rule as the other setters: store first, then call increaseState with the new value.
		increaseState(signingPreferencesState);
	}

}
