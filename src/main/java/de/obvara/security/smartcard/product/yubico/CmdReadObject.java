package de.obvara.security.smartcard.product.yubico;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

public class CmdReadObject extends AbstractCmd {
	public final static int CLA = 0x80;
	public final static int INS = 0xB0;

	@Override
	public int getCla() {
		return CLA;
	}

	@Override
	public Class getCommandType() {
		return CmdReadObject.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	/*
	 * The object id is passed in P1 (high byte) and P2 (low byte).
	 */
	public RequestAPDU readObject(int objectId) {
		// Only the low 16 bits are used, e.g. 0x5FC1 gives P1=0x5F and P2=0xC1. No command data is
		// sent.
		return new RequestAPDU(CLA, INS, (objectId & 0xff00) >> 8, objectId & 0xff, 0, false);
	}
}
