package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

/**
 * The PIN is usable, or still the transport PIN (a global PIN the card cannot tell apart).
 */
public class PinStateActiveOrTransport extends PinState {

	/**
	 * Without a flag the PIN counts as not verified.
	 */
	public PinStateActiveOrTransport(IPinInfo pinInfo, int retries) {
		super(pinInfo, retries, false);
	}

	public PinStateActiveOrTransport(IPinInfo pinInfo, int retries, boolean verified) {
		super(pinInfo, retries, verified);
	}

	@Override
	public boolean isChangeable() {
		return true;
	}

	@Override
	public boolean isInitializable() {
		// All four are offered, since the card cannot tell a set PIN from the transport PIN.
		return true;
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
