package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public abstract class AbstractResetCredentialApp extends de.obvara.security.smartcard.app.common.AbstractCredentialApp {
}
