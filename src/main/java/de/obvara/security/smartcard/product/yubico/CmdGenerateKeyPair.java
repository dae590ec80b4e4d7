/*
 * Builds the key-pair generation APDU, with class byte 0x80, instruction 0x46, and P1 and P2 both
 * zero.
 */
package de.obvara.security.smartcard.product.yubico;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

public class CmdGenerateKeyPair extends AbstractCmd {
	public final static int CLA = 0x80;
	public final static int INS = 0x46;

	/*
	 * The low 16 bits of the object id are sent big-endian as command data.
	 */
	public RequestAPDU generateKeyPair(int objectId) {
		// Example: object id 0x12345 sends the bytes 0x23 and 0x45, and the bits above 16 are
		// dropped.
		byte[] data = new byte[] { (byte) ((objectId & 0xff00) >> 8), (byte) (objectId & 0xff) };
		return new RequestAPDU(CLA, INS, 0, 0, data, false);
	}

	@Override
	public int getCla() {
		return CLA;
	}

	@Override
	public Class getCommandType() {
		return CmdGenerateKeyPair.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

}
