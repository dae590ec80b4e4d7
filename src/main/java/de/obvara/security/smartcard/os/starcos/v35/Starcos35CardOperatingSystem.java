package de.obvara.security.smartcard.os.starcos.v35;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.os.starcos.StarcosCardOperatingSystem;
import de.obvara.security.smartcard.os.starcos.v32.CommandSet32;

/**
 * Implementation of an ISO compliant command set of a Starcos CardOS v3.5
 * 
 */
public class Starcos35CardOperatingSystem extends StarcosCardOperatingSystem {
	/**
	 * Create a new CommandSet of ISOComands.
	 * 
	 * @return A new {@link ISOCommandSet}.
	 */
	@Override
	protected ISOCommandSet createCommandSet() {
		// Starcos 3.5 reuses the v3.2 command set.
		return new CommandSet32();
	}

	@Override
	public String getName() {
		return "Starcos 3.5";
	}

}
