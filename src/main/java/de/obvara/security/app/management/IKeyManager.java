/*
 * Security application that generates a key pair and returns only the public half to the caller.
 */
package de.obvara.security.app.management;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;

import java.security.PublicKey;

public interface IKeyManager extends ISecurityApplication {

	public PublicKey generateKeyPair() throws SecurityApplicationException;

}
