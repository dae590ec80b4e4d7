/*
 * Creates a signer from an instance specification and authenticates it before returning it.
 * Callers receive a ready signer, null when no specification exists, or an
 * ObjectCreationException.
 */
package de.obvara.security.app.signature;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Utility methods around {@link ISigner}.
 * 
 */
public class SignerTools {

	public static ISigner getSigner(IArgs parent, String key)
			throws ObjectCreationException {
		return getSigner(InstanceSpec.get(parent, key, ISigner.class, null));
	}

	public static ISigner getSigner(InstanceSpec<ISigner> spec)
			throws ObjectCreationException {
		ISigner signer = null;
		try {
			if (spec == null) {
				return null;
			}
			// If creation or authentication throws, any signer already created is disposed. The
			// failure is then converted to ObjectCreationException through ExceptionTools.
			signer = spec.createInstance();
			if (signer != null) {
				signer.authenticate();
			}
			return signer;
		} catch (Exception e) {
			if (signer != null) {
				signer.dispose();
			}
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

}
