package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public interface IDeviceAuthenticationApplication extends de.obvara.security.smartcard.model.ICardApplication {
}
