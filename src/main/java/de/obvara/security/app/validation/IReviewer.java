package de.obvara.security.app.validation;

import de.obvara.security.validation.IValidationState;

/**
 * Reviews the result of a basic validation and returns the (possibly changed)
 * state.
 *
 * @param <S>
 *            The validated object.
 * @param <T>
 *            The validation state.
 */
public interface IReviewer<S, T extends IValidationState> {

	/**
	 * Returns the state that counts from now on, either the given one or another.
	 */
	public T review(S subject, T state, IValidationParameters parameters);

}
