package de.obvara.security.validation;

/**
 * The origin of validation data: cache.
 */
public class CacheOrigin extends Origin {

	public CacheOrigin() {
		super();
	}

	@Override
	public String getLabel() {
		return "cache"; //$NON-NLS-1$
	}

	@Override
	public boolean isExternal() {
		// Cached data counts as external, in the sense IOrigin gives to that word.
		return true;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
