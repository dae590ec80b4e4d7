package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

/**
 * The PIN is set and usable; the retry count tells the tries left.
 */
public class PinStateActive extends PinState {

	/**
	 * Without a flag the PIN counts as not verified.
	 */
	public PinStateActive(IPinInfo pinInfo, int retries) {
		super(pinInfo, retries, false);
	}

	public PinStateActive(IPinInfo pinInfo, int retries, boolean verified) {
		super(pinInfo, retries, verified);
	}

	@Override
	public boolean isChangeable() {
		return true;
	}

	@Override
	public boolean isInitializable() {
		// Already set, so there is nothing to set for the first time; every other operation is
		// offered.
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
