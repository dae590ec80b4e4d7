/*
 * Builds CHANGE REFERENCE DATA APDUs. With only the new value, P1 is 01; with the old and new
 * values joined, P1 is 00. The reference goes into P2. The explicit-mode flag is stored here and
 * reported to callers; neither builder reads it.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;

/**
 * CHANGE REFERENCE DATA of ISO 7816-4 (INS 24). Explicit mode (the new value alone, P1 01) is
 * on unless switched off for a card.
 */
public class ISOCmdChangeReferenceData extends AbstractCmd implements ICmdChangeReferenceData {

	public static final int INS = 0x24;

	/**
	 * Reported by isExplicitModeSupported; true unless a card's setup switches it off.
	 */
	private boolean explicitModeSupported = true;

	public ISOCmdChangeReferenceData() {
		super();
	}

	@Override
	public RequestAPDU create(int reference, byte[] newData) {
		// Sends no Le and uses no extended length, whatever the size of newData.
		return new RequestAPDU(getCla(), INS, 0x01, reference, newData, false);
	}

	@Override
	public RequestAPDU create(int reference, byte[] oldData, byte[] newData) {
		// Old value first, then new value. For example, old 31 32 and new 33 34 35 give data 31 32
		// 33 34 35 with P1 00.
		byte[] data = new byte[oldData.length + newData.length];
		System.arraycopy(oldData, 0, data, 0, oldData.length);
		System.arraycopy(newData, 0, data, oldData.length, newData.length);
		return new RequestAPDU(getCla(), INS, 0x00, reference, data, false);
	}

	@Override
	public Class getCommandType() {
		return ICmdChangeReferenceData.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public boolean isExplicitModeSupported() {
		return explicitModeSupported;
	}

	public void setExplicitModeSupported(boolean explicitModeSupported) {
		this.explicitModeSupported = explicitModeSupported;
	}
}
