package de.obvara.security.smartcard.os.starcos;

/**
 * TODO.
 */
public class StarcosCardOperatingSystem extends de.obvara.security.smartcard.model.CommonCardOperatingSystem {
}
