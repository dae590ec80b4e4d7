/*
 * Authenticator bound to a DemoDevice and built by DemoAuthenticatorFactory; it hands the device
 * to the common base and reports a fixed label.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.app.authentication.CommonAuthenticator;
import de.obvara.security.device.demo.device.DemoDevice;

public class DemoAuthenticator extends CommonAuthenticator {

	protected DemoAuthenticator(DemoDevice device) {
		super(device);
	}

	@Override
	protected byte[] basicSign(byte[] pAuthenticate) {
		return null;
	}

	@Override
	public String getLabel() {
		return "Test authenticator";
	}

}
