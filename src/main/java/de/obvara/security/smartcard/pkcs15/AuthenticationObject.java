package de.obvara.security.smartcard.pkcs15;

/**
 * TODO.
 */
public class AuthenticationObject extends Pkcs15Object {
}
