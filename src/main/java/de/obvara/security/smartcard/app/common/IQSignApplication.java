package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public interface IQSignApplication extends ISignApplication {
}
