package de.obvara.security.smartcard.os.tcos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

/**
 * Implementation of an ISO compliant command set of a tcos CardOS v2.0
 * 
 */
public class Tcos2CardOperatingSystem extends CommonCardOperatingSystem {

	public Tcos2CardOperatingSystem() {
		super();
	}

	/**
	 * Create a new CommandSet of ISOComands.
	 * 
	 * @return A new {@link ISOCommandSet}.
	 */
	@Override
	protected ISOCommandSet createCommandSet() {
		// Tcos 2.0 uses the plain ISO command set with no changes.
		return new ISOCommandSet();
	}

	@Override
	public String getName() {
		return "Tcos 2.0";
	}

}
