package de.obvara.security.smartcard.card;

/**
 * TODO.
 */
public class ActiveCardConnectionMonitor {
}
