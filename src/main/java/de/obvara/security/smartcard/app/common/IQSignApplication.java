package de.obvara.security.smartcard.app.common;

/**
 * Creates qualified electronic signatures.
 */
public interface IQSignApplication extends ISignApplication {

}
