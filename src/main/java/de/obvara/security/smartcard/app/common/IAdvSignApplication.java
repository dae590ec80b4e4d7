package de.obvara.security.smartcard.app.common;

/**
 * Creates advanced electronic signatures.
 */
public interface IAdvSignApplication extends ISignApplication {

}
