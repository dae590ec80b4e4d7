/*
 * Plugs the Starcos 3.2 command set into the shared Starcos base class through its command-set
 * factory, and gives the system its display name.
 */
package de.obvara.security.smartcard.os.starcos.v32;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.os.starcos.StarcosCardOperatingSystem;

/**
 * Support for the Starcos 3.2 specification
 * 
 * 
 */
public class Starcos32CardOperatingSystem extends StarcosCardOperatingSystem {

	/**
	 * @see {@link StarcosCardOperatingSystem}
	 */
	public Starcos32CardOperatingSystem() {
		super();
	}

	@Override
	protected ISOCommandSet createCommandSet() {
		// Each call builds a new command set, whose change-reference-data command has explicit
		// mode switched off.
		return new CommandSet32();
	}

	@Override
	public String getName() {
		return "Starcos 3.2";
	}

}
