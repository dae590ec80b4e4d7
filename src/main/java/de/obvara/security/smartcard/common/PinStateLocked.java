/*
 * State for a PIN whose retry counter is exhausted: reset is the only operation it offers, and
 * both constructors fix the retry count at -1, so toString prints no count.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

/**
 * The retry counter is exhausted: the PIN is blocked until reset.
 */
public class PinStateLocked extends PinState {

	public PinStateLocked(IPinInfo pinInfo) {
		super(pinInfo, -1, false);
	}

	public PinStateLocked(IPinInfo pinInfo, boolean verified) {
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
		return true;
	}

	@Override
	public boolean isVerifiable() {
		return false;
	}
}
