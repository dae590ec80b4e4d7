/*
 * Creates validation states that have no validation target. A state starts either empty or with
 * one message and a fixed state code: the createInvalid factories use code 3 and the createUnknown
 * factories use code 2.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.IMessage;

/**
 * A validation state without any context.
 * 
 */
public class DefaultValidationState extends ValidationState {

	/**
	 * A plain IMessage is wrapped as an error-level validation message before it is added.
	 */
	static public ValidationState createInvalid(IMessage message) {
		DefaultValidationState result = new DefaultValidationState(3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	static public ValidationState createInvalid(IValidationMessage message) {
		DefaultValidationState result = new DefaultValidationState(3);
		result.addMessage(message);
		return result;
	}

	static public ValidationState createInvalid(String message) {
		DefaultValidationState result = new DefaultValidationState(3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	/**
	 * Wraps the message at error level just as createInvalid does; only the state code differs.
	 */
	static public ValidationState createUnknown(IMessage message) {
		DefaultValidationState result = new DefaultValidationState(2);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	static public ValidationState createUnknown(IValidationMessage message) {
		DefaultValidationState result = new DefaultValidationState(2);
		result.addMessage(message);
		return result;
	}

	static public ValidationState createUnknown(String message) {
		DefaultValidationState result = new DefaultValidationState(2);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	public DefaultValidationState() {
		// The cast selects the ValidationState constructor that takes an IValidationTarget.
		super((IValidationTarget) null);
	}

	public DefaultValidationState(int stateCode) {
		super(null, stateCode);
	}
}
