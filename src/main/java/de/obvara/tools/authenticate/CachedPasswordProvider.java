package de.obvara.tools.authenticate;

import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;

/**
 * Asks the wrapped provider once and answers the same password afterwards, until
 * {@link #clear()}. A missing answer (null) is not kept, so the next call asks again.
 */
public class CachedPasswordProvider implements IPasswordProvider, IPrompter {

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

	/**
	 * The message of the wrapped provider when it is a prompter, else null.
	 */
	@Override
	public Object getMessage() {
		// The prompter calls are never cached. They always go to the wrapped provider and do
		// nothing when it is not a prompter.
		return provider instanceof IPrompter ? ((IPrompter) provider).getMessage() : null;
	}

	@Override
	public void setMessage(IMessage message) {
		if (provider instanceof IPrompter) {
			((IPrompter) provider).setMessage(message);
		}
	}

	@Override
	public void setTitle(IMessage title) {
		if (provider instanceof IPrompter) {
			((IPrompter) provider).setTitle(title);
		}
	}
}
