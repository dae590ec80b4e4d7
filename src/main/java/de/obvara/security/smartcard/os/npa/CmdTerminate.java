package de.obvara.security.smartcard.os.npa;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdTerminate;

/**
 * TERMINATE (ISO 7816-9, INS E6) of a PIN (P1 10) or a private key (P1 21), as the German eID
 * card uses it before a new signature PIN and key are set.
 */
public class CmdTerminate extends AbstractCmd implements ICmdTerminate {

	public static final int INS = 0xE6;

	@Override
	public RequestAPDU createTerminateKey(int reference) {
		// The class byte comes from AbstractCmd (00); reference goes in P2.
		return new RequestAPDU(getCla(), INS, 0x21, reference, null, false);
	}

	@Override
	public RequestAPDU createTerminatePin(int reference) {
		return new RequestAPDU(getCla(), INS, 0x10, reference, null, false);
	}

	@Override
	public Class getCommandType() {
		// Reports ICmdTerminate as its type, unlike GematikGetPinStatus, which reports its own
		// class.
		return ICmdTerminate.class;
	}

	@Override
	public int getIns() {
		return INS;
	}
}
