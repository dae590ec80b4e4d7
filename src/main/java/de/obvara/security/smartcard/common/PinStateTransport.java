package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

/**
 * The PIN still holds its transport value and must be initialized before use.
 */
public class PinStateTransport extends PinState {

	public PinStateTransport(IPinInfo pinInfo) {
		// The retry count is unknown (-1) here.
		super(pinInfo, -1, false);
	}

	public PinStateTransport(IPinInfo pinInfo, boolean verified) {
		super(pinInfo, -1, verified);
	}

	@Override
	public boolean isChangeable() {
		return false;
	}

	@Override
	public boolean isInitializable() {
		// Setting it up is the only operation offered; verify, change and reset wait until then.
		return true;
	}

	@Override
	public boolean isResettable() {
		return false;
	}

	@Override
	public boolean isVerifiable() {
		return false;
	}
}
