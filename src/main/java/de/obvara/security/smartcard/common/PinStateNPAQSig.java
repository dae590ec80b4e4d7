package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

/**
 * The signature PIN of the German eID card (nPA): its state is not queried, it may be set, changed or verified.
 */
public class PinStateNPAQSig extends PinState {

	/**
	 * Without a flag the PIN counts as not verified.
	 */
	public PinStateNPAQSig(IPinInfo pinInfo, int retries) {
		super(pinInfo, retries, false);
	}

	public PinStateNPAQSig(IPinInfo pinInfo, int retries, boolean verified) {
		super(pinInfo, retries, verified);
	}

	@Override
	public boolean isChangeable() {
		// All four are offered, since the state is not queried and the card decides.
		return true;
	}

	@Override
	public boolean isInitializable() {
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
