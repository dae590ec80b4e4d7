/*
 * Starcos 3.4 support built on the shared Starcos base class. It reuses the 3.2 command set, so
 * PIN change behaves as on 3.2, with explicit mode disabled.
 */
package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.os.starcos.StarcosCardOperatingSystem;
import de.obvara.security.smartcard.os.starcos.v32.CommandSet32;

/**
 * Support for the Starcos 3.4 specification
 * 
 * 
 */
public class Starcos34CardOperatingSystem extends StarcosCardOperatingSystem {

	/**
	 * @see {@link StarcosCardOperatingSystem}
	 */
	public Starcos34CardOperatingSystem() {
		super();
	}

	@Override
	protected ISOCommandSet createCommandSet() {
		// Same command set class as Starcos 3.2, with a new instance on every call.
		return new CommandSet32();
	}

	@Override
	public String getName() {
		return "Starcos 3.4";
	}

}
