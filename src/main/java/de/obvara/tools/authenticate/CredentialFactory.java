/*
 * Builds a credential from named arguments. A user is required, the password may be a Secret, a
 * char array or any other object turned into text, and a present domain selects an NTCredential
 * over a UserPasswordCredential.
 */
package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates credentials from arguments: "user" and "password", plus "domain" for a Windows
 * credential.
 */
public class CredentialFactory implements IFactory<ICredential> {

	public static final String ID = CredentialFactory.class.getName();

	public static final String ARG_USER = "user";

	public static final String ARG_PASSWORD = "password";

	public static final String ARG_DOMAIN = "domain";

	@Override
	public ICredential createInstance(IArgs args) throws ObjectCreationException {
		Object user = args.get(ARG_USER);
		if (user == null) {
			throw new ObjectCreationException("credential needs a user");
		}
		Object password = args.get(ARG_PASSWORD);
		Secret secret;
		// A missing password becomes Secret.EMPTY, not null.
		if (password == null) {
			secret = Secret.EMPTY;
		} else if (password instanceof Secret) {
			secret = (Secret) password;
		} else if (password instanceof char[]) {
			secret = Secret.hide((char[]) password);
		} else {
			// Any other value goes through String.valueOf, so the Integer 1234 becomes the
			// characters "1234".
			secret = Secret.hide(String.valueOf(password).toCharArray());
		}
		Object domain = args.get(ARG_DOMAIN);
		// User and domain are both turned into text with String.valueOf.
		if (domain != null) {
			return new NTCredential(String.valueOf(user), secret, String.valueOf(domain));
		}
		return new UserPasswordCredential(String.valueOf(user), secret);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public Class<ICredential> getResultType() {
		return ICredential.class;
	}
}
