package de.obvara.security.smartcard.os.starcos.v32;

import de.obvara.security.smartcard.iso.cmd.ISOCmdChangeReferenceData;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

/**
 * CommandSet of cards compliant to the Starcos Version 3.2 specification
 * 
 */
public class CommandSet32 extends ISOCommandSet {

	/**
	 * @see {@link ISOCommandSet}
	 */
	public CommandSet32() {
		super();
		ISOCmdChangeReferenceData cmdChangePin = new ISOCmdChangeReferenceData();

		// Explicit mode is switched off for the change reference data command before it is
		// registered, so this configured instance is the one the set uses for changing the PIN.
		cmdChangePin.setExplicitModeSupported(false);

		// Registering the configured command must come after setExplicitModeSupported, so the set
		// holds the adjusted behaviour.
		registerCommand(cmdChangePin);
	}
}
