package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public interface IAdvSignApplication extends ISignApplication {
}
