package de.obvara.security.app;

import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

/**
 * The policy a newly created {@link ISecurityApplication} is validated against
 * before it is handed out. The default accepts every application.
 */
public class CommonSecurityApplicationPolicy<T extends ISecurityApplication> {

	public CommonSecurityApplicationPolicy() {
		super();
	}

	/**
	 * Validate the application.
	 *
	 * @param application
	 *            The application to check.
	 * @return The result; an error in it refuses the application.
	 */
	public IValidationResult validate(T application) {
		// Nothing is added to the result here; subclasses add error notices to refuse an
		// application.
		return new ValidationResult(application);
	}

}
