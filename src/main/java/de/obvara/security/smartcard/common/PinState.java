package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

/**
 * The state of a PIN on the card and what can be done with it (verify, change, initialize,
 * reset). The retry count is -1 when unknown.
 */
public abstract class PinState {

	private final IPinInfo pinInfo;

	private final int retries;

	private final boolean verified;

	protected PinState(IPinInfo pinInfo, int retries, boolean verified) {
		this.pinInfo = pinInfo;
		this.retries = retries;
		this.verified = verified;
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	/**
	 * The remaining tries, -1 when unknown.
	 */
	public int getRetries() {
		return retries;
	}

	/**
	 * A short name of the state (the class name without "PinState").
	 */
	public String getStateName() {
		// e.g. PinStateLocked gives "Locked". An anonymous subclass has an empty simple name, so
		// it gives "".
		return getClass().getSimpleName().replace("PinState", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The PIN can be changed (current PIN and new PIN).
	 */
	public abstract boolean isChangeable();

	/**
	 * The PIN can be set for the first time (from a transport PIN or an empty state).
	 */
	public abstract boolean isInitializable();

	/**
	 * The retry counter can be reset (with the resetting PIN).
	 */
	public abstract boolean isResettable();

	/**
	 * The PIN can be verified.
	 */
	public abstract boolean isVerifiable();

	/**
	 * The PIN is verified in the current security state of the card.
	 */
	public boolean isVerified() {
		return verified;
	}

	@Override
	public String toString() {
		// e.g. "Active(3) " followed by the PIN id; an unknown count (-1) and a missing PIN info
		// add nothing.
		return getStateName() + (retries >= 0 ? "(" + retries + ")" : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (pinInfo == null ? "" : " " + pinInfo.getId()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
