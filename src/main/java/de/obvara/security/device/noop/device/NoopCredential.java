package de.obvara.security.device.noop.device;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.common.CommonCredential;

/**
 * {@link ICredential} implementation for the dummy smartcard (there is no
 * smartcard).
 */
public class NoopCredential extends CommonCredential {

	/**
	 * Create a {@link NoopCredential} for a {@link NoopDevice}.
	 *
	 * @param device
	 *            The {@link NoopDevice} this credential is created for.
	 */
	protected NoopCredential(NoopDevice device) {
		// Every credential of this device has the fixed id "0", so its name is always
		// "NoopCredential-0".
		super(device, "0");
	}

	@Override
	public String getLabel() {
		return getName();
	}

	@Override
	public String getName() {
		return "NoopCredential-" + getId();
	}

	@Override
	public ICredential getResettingCredential() {
		return null;
	}

	/**
	 * A constant count; nothing here ever decrements it.
	 */
	@Override
	public int getRetries() {
		return 3;
	}

	@Override
	public boolean isActive() {
		return true;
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
		return true;
	}
}
