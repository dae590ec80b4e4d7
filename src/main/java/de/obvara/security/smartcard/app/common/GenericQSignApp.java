package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public class GenericQSignApp extends AbstractSignApp implements IQSignApplication {
}
