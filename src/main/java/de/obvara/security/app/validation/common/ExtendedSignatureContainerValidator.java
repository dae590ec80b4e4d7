/*
 * Base for container validators that check a state caching strategy before doing the real work.
 * validate() returns a cached container state when one is found; otherwise it calls the subclass's
 * basicValidate and stores the result.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;

/**
 * A baseclass to be used for implementing {@link ISignatureContainerValidator}
 * instances.
 * 
 * 
 */
public abstract class ExtendedSignatureContainerValidator extends
		CommonSignatureContainerValidator {
	private IStateCachingStrategy stateCachingStrategy;

	protected ExtendedSignatureContainerValidator() {
		super();
	}

	abstract protected IVSSignatureContainer basicValidate(
			ISignatureContainer container, IDigest digest,
			IValidationParameters parameters);

	public IStateCachingStrategy getStateCachingStrategy() {
		// Falls back lazily to the shared no-cache strategy, so setting null restores that default
		// on the next call.
		if (stateCachingStrategy == null) {
			stateCachingStrategy = StateCachingStrategy.noCache();
		}
		return stateCachingStrategy;
	}

	public void setStateCachingStrategy(IStateCachingStrategy stateCachingStrategy) {
		this.stateCachingStrategy = stateCachingStrategy;
	}

	@Override
	public IVSSignatureContainer validate(ISignatureContainer container, IDigest digest,
			IValidationParameters parameters) {
		// With the no-cache strategy this lookup is always null, so basicValidate runs every time.
		IVSSignatureContainer cachedState = (IVSSignatureContainer) getStateCachingStrategy()
				.getCachedState(container);
		if (cachedState != null) {
			return cachedState;
		}
		IVSSignatureContainer basicState = basicValidate(container, digest,
				parameters);
		getStateCachingStrategy().cacheState(container, basicState);
		return basicState;
	}
}
