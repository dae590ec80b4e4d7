package de.obvara.security.smartcard.os.gematik.g2;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

/**
 * GET PIN STATUS of gematik generation 2 cards (CLA 80, INS 20, P2 the PIN reference); the
 * status word tells the PIN state.
 */
public class GematikGetPinStatus extends AbstractCmd {

	public static final int CLA = 0x80;

	public static final int INS = 0x20;

	public RequestAPDU create(int reference) {
		// P1 is always 00 and no command data is sent.
		return new RequestAPDU(CLA, INS, 0x00, reference, null, false);
	}

	@Override
	public int getCla() {
		return CLA;
	}

	@Override
	public Class getCommandType() {
		// Reports its own class as the command type, not an ICmd interface.
		return GematikGetPinStatus.class;
	}

	@Override
	public int getIns() {
		return INS;
	}
}
