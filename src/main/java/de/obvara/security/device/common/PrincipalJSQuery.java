/*
 * Evaluates a JavaScript condition against a principal, exposing the principal to the script as a
 * wrapper bound to the name "principal".
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.javascript.AbstractJSQuery;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A query that checks the {@link IPrincipal} against the condition defined by a JavaScript expression.
 */
public class PrincipalJSQuery extends AbstractJSQuery implements IPrincipalFilter {

	static public PrincipalJSQuery create(final String query) throws ObjectCreationException {
		try {
			// Any exception from the query constructor, such as a script that fails to parse, is
			// rethrown as ObjectCreationException.
			return new PrincipalJSQuery(query);
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	protected PrincipalJSQuery(final String query) {
		super(query);
	}

	@Override
	public boolean accept(final IPrincipal principal) {
		// PrincipalWrapper.create picks the X509 wrapper for X509 principals, so scripts see
		// certificate properties only on those.
		return queryObject("principal", PrincipalWrapper.create(principal));
	}

}
