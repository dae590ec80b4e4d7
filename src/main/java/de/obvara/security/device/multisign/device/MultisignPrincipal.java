/*
 * X.509 principal for the signing device that supplies neither a certificate nor an issuer, since
 * both factory hooks return null.
 */
package de.obvara.security.device.multisign.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

public class MultisignPrincipal extends CommonX509Principal {

	public MultisignPrincipal(IDevice device, String id) {
		super(device, id);
	}

	@Override
	protected IX509PublicKeyCertificate createCertificate() {
		return null;
	}

	@Override
	protected CommonX509Principal createIssuer() {
		return null;
	}
}
