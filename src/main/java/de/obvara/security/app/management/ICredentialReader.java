/*
 * Security application that loads the credentials it can reach and hands them out as an iterator,
 * failing with SecurityApplicationException.
 */
package de.obvara.security.app.management;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.provider.keystore.ICredential;

import java.util.Iterator;

public interface ICredentialReader extends ISecurityApplication {

	public Iterator<ICredential> loadCredentials()
			throws SecurityApplicationException;

}
