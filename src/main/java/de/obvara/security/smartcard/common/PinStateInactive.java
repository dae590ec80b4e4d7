/*
 * State for a deactivated PIN: initialization is the only operation it offers, and both
 * constructors fix the retry count at -1, so toString prints no count in parentheses.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

/**
 * The PIN is deactivated (not yet set up).
 */
public class PinStateInactive extends PinState {

	public PinStateInactive(IPinInfo pinInfo) {
		super(pinInfo, -1, false);
	}

	public PinStateInactive(IPinInfo pinInfo, boolean verified) {
		super(pinInfo, -1, verified);
	}

	@Override
	public boolean isChangeable() {
		return false;
	}

	@Override
	public boolean isInitializable() {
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
