/*
 * Principal for a key on a Thales device, identified by its certificate's serial number and
 * flagged when the device holds the key.
 */
package de.obvara.security.device.thales.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

public class ThalesPrincipal extends CommonX509Principal {

	private boolean keyOwner = false;

	public ThalesPrincipal(IDevice device,
			IX509PublicKeyCertificate certificate) {
		// The principal id is the certificate serial number in decimal form.
		super(device, certificate.getSerialNumber().toString());
		setX509PublicKeyCertificate(certificate);
	}

	/**
	 * Returns null, so the certificate comes only from the constructor.
	 */
	protected IX509PublicKeyCertificate createCertificate() {
		return null;
	}

	protected CommonX509Principal createIssuer() {
		return null;
	}
	
	public boolean isKeyOwner() {
		return keyOwner;
	}

	public void setKeyOwner(boolean b) {
		keyOwner = b;		
	}
}
