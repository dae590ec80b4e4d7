package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public class GenericAuthenticateApp extends AbstractAuthenticateApp implements IAuthenticateApplication {
}
