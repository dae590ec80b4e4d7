/*
 * State for a PIN the card lacks: all four capability checks return false, and both constructors
 * fix the retry count at -1, so callers are offered no operation on it.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

/**
 * The PIN does not exist on this card.
 */
public class PinStateNotAvailable extends PinState {

	public PinStateNotAvailable(IPinInfo pinInfo) {
		super(pinInfo, -1, false);
	}

	public PinStateNotAvailable(IPinInfo pinInfo, boolean verified) {
		super(pinInfo, -1, verified);
	}

	@Override
	public boolean isChangeable() {
		return false;
	}

	@Override
	public boolean isInitializable() {
		return false;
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
