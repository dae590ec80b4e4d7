/*
 * Filters credentials by evaluating an expression string through AbstractJSQuery; create wraps any
 * construction error in ObjectCreationException.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.tools.javascript.AbstractJSQuery;
import de.obvara.tools.reflect.ObjectCreationException;

public class CredentialJSQuery extends AbstractJSQuery implements
		ICredentialFilter {
	public static CredentialJSQuery create(String expression)
			throws ObjectCreationException {
		try {
			return new CredentialJSQuery(expression);
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	protected CredentialJSQuery(String expression) {
		super(expression);
	}

	@Override
	public boolean accept(ICredential credential) {
		// Each credential is wrapped by CredentialWrapper and bound under the name "credential",
		// and the query's boolean result decides acceptance.
		return queryObject("credential", CredentialWrapper.create(credential)); //$NON-NLS-1$
	}
}
