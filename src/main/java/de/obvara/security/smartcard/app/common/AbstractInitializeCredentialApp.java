package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public abstract class AbstractInitializeCredentialApp extends de.obvara.security.smartcard.app.common.AbstractCredentialApp {
}
