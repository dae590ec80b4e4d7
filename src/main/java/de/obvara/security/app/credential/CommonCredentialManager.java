/*
 * Credential manager base that adds a fixed label to the local security application behaviour.
 */
package de.obvara.security.app.credential;

import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.device.IDevice;

/**
 * Common functionality for all {@link ICredentialManager} implementations.
 */
public abstract class CommonCredentialManager extends LocalSecurityApplication
		implements ICredentialManager {

	public CommonCredentialManager(IDevice device) {
		super(device);
	}

	@Override
	public String getLabel() {
		// The same label is returned for every subclass that does not override it.
		return "Credential Manager";
	}

}
