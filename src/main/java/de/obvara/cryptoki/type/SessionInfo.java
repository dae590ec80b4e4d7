/*
 * Holds a session's slot, state, flags and device error, and writes them in that order into native
 * memory. A zero address or a null info writes nothing.
 */
package de.obvara.cryptoki.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * CK_SESSION_INFO: slot, state (CKS_*), flags and device error of a session.
 */
public class SessionInfo {

	public static void toNative(long p, SessionInfo info) {
		if (p == 0 || info == null) {
			return;
		}
		int[] layout = CK.layout(CK.ul(), CK.ul(), CK.ul(), CK.ul());
		INativeHandle handle = CK.handle(p);
		// The mask reads slotID as unsigned, so an id stored as -1 is written as 4294967295.
		// State, flags and error are sign-extended instead, so -1 there stays -1.
		handle.setCLong(layout[0], info.slotID & 0xffffffffL);
		handle.setCLong(layout[1], info.state);
		handle.setCLong(layout[2], info.flags);
		handle.setCLong(layout[3], info.error);
	}

	private int slotID;

	private int state;

	private int flags;

	private int error;

	public int getError() {
		return error;
	}

	public int getFlags() {
		return flags;
	}

	public int getSlotID() {
		return slotID;
	}

	public int getState() {
		return state;
	}

	public void setError(int error) {
		this.error = error;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setSlotID(int slotID) {
		this.slotID = slotID;
	}

	public void setState(int state) {
		this.state = state;
	}

}
