package de.obvara.tools.authenticate;

import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;

/**
 * The default password provider of the program (for example the PIN dialog a UI installs),
 * see {@link #get()} and {@link #set(IPasswordProvider)}. An instance asks the default
 * provider installed at the time of the call.
 */
public class PasswordProvider implements IPasswordProvider, IPrompter {

	private static volatile IPasswordProvider provider;

	/**
	 * A thread's own provider wins over the global one for that thread only.
	 */
	private static final ThreadLocal<IPasswordProvider> threadProvider = new ThreadLocal<>();

	/**
	 * The provider for the current thread: one set for the thread, else the global one; null
	 * when none is installed.
	 */
	public static IPasswordProvider get() {
		IPasswordProvider result = threadProvider.get();
		return result == null ? provider : result;
	}

	public static void set(IPasswordProvider value) {
		provider = value;
	}

	/**
	 * Sets (or with null removes) the provider of the current thread only.
	 */
	public static void setThread(IPasswordProvider value) {
		if (value == null) {
			// remove drops the thread's entry, so get falls back to the global provider.
			threadProvider.remove();
		} else {
			threadProvider.set(value);
		}
	}

	@Override
	public Secret getPassword() {
		IPasswordProvider current = get();
		// A PasswordProvider installed as default would delegate back to get() and loop. Such a
		// setup answers null instead.
		if (current == null || current == this || current instanceof PasswordProvider) {
			return null;
		}
		return current.getPassword();
	}

	/**
	 * The message of the default provider when it is a prompter, else null.
	 */
	@Override
	public Object getMessage() {
		IPasswordProvider current = get();
		// Same guard as getPassword: never forward to another PasswordProvider, which would
		// forward again.
		return current instanceof IPrompter && !(current instanceof PasswordProvider) ? ((IPrompter) current).getMessage()
				: null;
	}

	@Override
	public void setMessage(IMessage message) {
		IPasswordProvider current = get();
		if (current instanceof IPrompter && !(current instanceof PasswordProvider)) {
			((IPrompter) current).setMessage(message);
		}
	}

	@Override
	public void setTitle(IMessage title) {
		IPasswordProvider current = get();
		if (current instanceof IPrompter && !(current instanceof PasswordProvider)) {
			((IPrompter) current).setTitle(title);
		}
	}
}
