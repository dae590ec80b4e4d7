package de.obvara.security.app.authentication;

import de.obvara.security.app.signature.ISigner;

/**
 * A security application that proves the identity of its principal by signing a
 * challenge with the authentication key.
 */
public interface IAuthenticator extends ISigner {

}
