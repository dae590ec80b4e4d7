/*
 * Principal for a software device, built from a device and an identifier, that supplies neither
 * its own certificate nor an issuer.
 */
package de.obvara.security.device.software.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

/**
 * A principal based on a software device.
 * 
 */
public class SoftwarePrincipal extends CommonX509Principal {

	public SoftwarePrincipal(IDevice device, String identifier) {
		super(device, identifier);
	}

	@Override
	protected IX509PublicKeyCertificate createCertificate() {
		// Always null, so this principal has no certificate of its own.
		return null;
	}

	@Override
	protected CommonX509Principal createIssuer() {
		// Always null, so this principal has no issuer.
		return null;
	}

}
