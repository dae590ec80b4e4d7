package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * Asks the wrapped provider once and answers the same password afterwards, until
 * {@link #clear()}. A missing answer (null) is not kept, so the next call asks again.
 */
public class CachedPasswordProvider implements IPasswordProvider {

	private final IPasswordProvider provider;

	private Secret password;

	public CachedPasswordProvider(IPasswordProvider provider) {
		this.provider = provider;
	}

	public synchronized void clear() {
		password = null;
	}

	@Override
	public synchronized Secret getPassword() {
		if (password == null) {
			password = provider.getPassword();
		}
		return password;
	}

	public IPasswordProvider getProvider() {
		return provider;
	}
}
