/*
 * Security application that lists the principals it can load as an iterator, failing with
 * SecurityApplicationException.
 */
package de.obvara.security.app.management;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IPrincipal;

import java.util.Iterator;

public interface IPrincipalReader extends ISecurityApplication {
	public Iterator<IPrincipal> loadPrincipals()
			throws SecurityApplicationException;
}
