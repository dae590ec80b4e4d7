package de.obvara.security.smartcard.os.starcos;

import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

/**
 * Common base of the Starcos card operating systems (ISO commands; versions replace single
 * commands).
 */
public class StarcosCardOperatingSystem extends CommonCardOperatingSystem {

	public StarcosCardOperatingSystem() {
		super();
	}

	@Override
	public String getName() {
		// A fixed name shared by all versions unless a subclass overrides it.
		return "Starcos"; //$NON-NLS-1$
	}
}
