/*
 * Base for remote wrappers of security applications on a RemoteDeviceImpl. It delegates
 * application behaviour to the wrapped instance through DelegatingSecurityApplication and maps
 * request names to those methods in basicInvoke. Subclasses check their own names first and pass
 * unknown ones up here, where an unmatched name ends in MethodNotFoundException.
 */
package de.obvara.security.service.device;

import de.obvara.security.app.common.DelegatingSecurityApplication;
import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IBasicInvocationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.reflect.MethodNotFoundException;

public abstract class RemoteSecurityApplicationImpl<T extends ISigner>
		extends DelegatingSecurityApplication<T> implements
		IBasicInvocationSupport {

	protected RemoteSecurityApplicationImpl(RemoteDeviceImpl device, T wrapped) {
		super(device, wrapped);
	}

	@Override
	public Object basicInvoke(String name, Object... args)
			throws MethodException {
		IArgs _args = (IArgs) args[0];
		try {
			if ("authenticate".equals(name)) {
				authenticate();
				return null;
			}
			if ("deauthenticate".equals(name)) {
				deauthenticate();
				return null;
			}
			if ("dispose".equals(name)) {
				dispose();
				return null;
			}
			if ("getAuthenticationPrompt".equals(name)) {
				return getAuthenticationPrompt();
			}
			if ("getRestrictionCount".equals(name)) {
				return getRestrictionCount();
			}
			if ("getRestrictionTime".equals(name)) {
				return getRestrictionTime();
			}
			if ("getUseCount".equals(name)) {
				return getUseCount();
			}
			if ("isDisposed".equals(name)) {
				return isDisposed();
			}
			if ("isValid".equals(name)) {
				return isValid();
			}
			if ("isBatchMode".equals(name)) {
				return isBatchMode();
			}
			if ("setAuthenticationPin".equals(name)) {
				// The key "value" wins over "pin". When neither is given, the pin is Secret.EMPTY
				// and the call leaves the current pin untouched.
				Secret pin1 = ArgTools.getSecretHide(_args, "value",
						ArgTools.getSecretHide(_args, "pin", Secret.EMPTY));
				if (!CryptoTools.isEmpty(pin1)) {
					setAuthenticationPin(pin1);
				}
				return null;
			}
			if ("setBatchMode".equals(name)) {
				// Same fallback: with args {batchMode: true} and no "value", the inner lookup
				// gives true, and that becomes the default of the outer lookup.
				setBatchMode(ArgTools.getBool(_args, "value", ArgTools
						.getBool(_args, "batchMode", false)));
				return null;
			}
			if ("setAuthenticationPrompt".equals(name)) {
				setAuthenticationPrompt(ArgTools.getString(_args, "value",
						ArgTools.getString(_args, "prompt", null)));
				return null;
			}
			if ("setRestrictionCount".equals(name)) {
				// A missing "value" passes -1 to the setter; the same holds for setRestrictionTime
				// below.
				setRestrictionCount(ArgTools.getInt(_args, "value", -1));
				return null;
			}
			if ("setRestrictionTime".equals(name)) {
				setRestrictionTime(ArgTools.getInt(_args, "value", -1));
				return null;
			}
		} catch (Exception e) {
			// Failures inside a matched method are wrapped with an empty message.
			throw new MethodExecutionException(this.getClass(), name, "", e);
		}
		throw new MethodNotFoundException(this.getClass(), name);
	}

	@Override
	public IPasswordProvider getPasswordProvider() {
		// No password provider is exposed, and setPasswordProvider below ignores its argument.
		return null;
	}

	@Override
	public void setPasswordProvider(IPasswordProvider provider) {
	}

}
