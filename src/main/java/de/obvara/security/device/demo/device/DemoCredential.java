/*
 * Credential of a DemoDevice with fixed answers: it is active and verifiable, allows three
 * retries, cannot be changed, initialized or reset, and has no resetting credential. Its label is
 * its name, "TestCredential-" followed by the id, which is given as "0".
 */
package de.obvara.security.device.demo.device;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.common.CommonCredential;

public class DemoCredential extends CommonCredential {

	protected DemoCredential(DemoDevice pDevice) {
		super(pDevice, "0");
	}

	@Override
	public String getLabel() {
		return getName();
	}

	@Override
	public String getName() {
		return "TestCredential-" + getId();
	}

	@Override
	public ICredential getResettingCredential() {
		return null;
	}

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
