package de.obvara.security.app.management;

import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.device.IDevice;

/**
 * Common impl. for {@link IKeyManager}.
 * 
 */
public abstract class CommonKeyManager extends LocalSecurityApplication
		implements IKeyManager {

	public CommonKeyManager(IDevice device) {
		super(device);
	}

	@Override
	public String getIconName() {
		// Resource path, not a file system path.
		return "icons/security/keymanager"; //$NON-NLS-1$
	}

	/**
	 * @return The name of this application.
	 * @see ISecurityApplication.getLabel()
	 */
	@Override
	public String getLabel() {
		// Fixed label, not localized.
		return "Key Manager";
	}

}
