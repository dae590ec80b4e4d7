package de.obvara.security.app.validation.common;

import de.obvara.security.validation.IValidationState;

/**
 * Decides whether and how the validation states of objects are cached.
 */
public interface IStateCachingStrategy {

	public void cacheState(Object object, IValidationState state);

	/**
	 * @return The cached state or <code>null</code>.
	 */
	public IValidationState getCachedState(Object object);

}
