/*
 * Creates credential managers from an instance specification looked up by name in an argument set.
 */
package de.obvara.security.app.credential;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class CredentialTools {

	public static ICredentialManager getCredentialManager(IArgs args,
			String name) throws ObjectCreationException {
		// The specification is looked up under the given name and typed to ICredentialManager,
		// with null as its last argument.
		return getCredentialManager(InstanceSpec.get(args, name,
				ICredentialManager.class, null));
	}

	public static ICredentialManager getCredentialManager(
			InstanceSpec<ICredentialManager> getter) throws ObjectCreationException {
		ICredentialManager result = null;
		try {
			// A null specification yields null rather than an exception.
			if (getter == null) {
				return null;
			}
			result = getter.createInstance();
		} catch (Exception e) {
			if (result != null) {
				result.dispose();
			}
			// Any failure is converted by ExceptionTools into an ObjectCreationException taken
			// from the exception chain.
			throw ExceptionTools.createTypedFromChain(e, ObjectCreationException.class);
		}
		return result;
	}

}
