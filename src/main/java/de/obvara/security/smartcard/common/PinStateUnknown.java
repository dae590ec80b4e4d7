package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

/**
 * The state could not be determined; the operations are offered and the card decides.
 */
public class PinStateUnknown extends PinState {

	public PinStateUnknown(IPinInfo pinInfo) {
		// The retry count is unknown (-1) here.
		super(pinInfo, -1, false);
	}

	public PinStateUnknown(IPinInfo pinInfo, boolean verified) {
		super(pinInfo, -1, verified);
	}

	@Override
	public boolean isChangeable() {
		return true;
	}

	@Override
	public boolean isInitializable() {
		// Everything except the first setting is offered; the card's answer settles the real
		// state.
		return false;
	}

	@Override
	public boolean isResettable() {
		return true;
	}

	@Override
	public boolean isVerifiable() {
		return true;
	}
}
