package de.obvara.security.smartcard.os.tcos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

/**
 * Implementation of an ISO compliant command set of a tcos CardOS v3.0
 * 
 */
public class Tcos3CardOperatingSystem extends CommonCardOperatingSystem {

	public Tcos3CardOperatingSystem() {
		super();
	}

	/**
	 * Create a new CommandSet of ISOComands.
	 * 
	 * @return A new {@link ISOCommandSet}.
	 */
	@Override
	protected ISOCommandSet createCommandSet() {
		// Tcos 3.0 uses the local CommandSet, in which explicit change reference data is turned
		// off.
		return new CommandSet();
	}

	@Override
	public String getName() {
		return "Tcos 3.0";
	}

}
