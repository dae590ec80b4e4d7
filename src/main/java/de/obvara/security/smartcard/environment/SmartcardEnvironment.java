package de.obvara.security.smartcard.environment;

/**
 * TODO.
 */
public class SmartcardEnvironment {
}
