/*
 * Creates a decryptor from an instance spec and authenticates it before returning it; the alias
 * overload builds the spec from the arguments first.
 */
package de.obvara.security.app.decryption;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class DecryptorTools {

	public static IDecryptor getDecryptor(IArgs args, String alias)
			throws ObjectCreationException {
		return getDecryptor(InstanceSpec.get(args, alias, IDecryptor.class,
				null));
	}

	public static IDecryptor getDecryptor(InstanceSpec<IDecryptor> instanceSpec)
			throws ObjectCreationException {
		IDecryptor decryptor = null;
		try {
			decryptor = instanceSpec.createInstance();
			// A null result from createInstance is returned as null, without authentication.
			if (decryptor != null) {
				decryptor.authenticate();
			}
			return decryptor;
		} catch (Exception e) {
			// If creation or authentication throws, a decryptor that was already created is
			// disposed, and the failure is turned into an ObjectCreationException taken from its
			// cause chain.
			if (decryptor != null) {
				decryptor.dispose();
			}
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

}
