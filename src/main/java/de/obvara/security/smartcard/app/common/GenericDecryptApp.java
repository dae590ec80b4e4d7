package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public class GenericDecryptApp extends AbstractDecryptApp implements IDecryptApplication {
}
