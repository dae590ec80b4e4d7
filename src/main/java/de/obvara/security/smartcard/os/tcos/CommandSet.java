package de.obvara.security.smartcard.os.tcos;

import de.obvara.security.smartcard.iso.cmd.ISOCmdChangeReferenceData;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

/**
 * Implementation of an ISO compliant command set of a tcos CardOS 3.0
 * 
 */
public class CommandSet extends ISOCommandSet {

	/**
	 * Change reference data is registered with explicit mode turned off.
	 */
	public CommandSet() {
		super();
		ISOCmdChangeReferenceData change = new ISOCmdChangeReferenceData();
		change.setExplicitModeSupported(false);
		registerCommand(change);
	}

}
