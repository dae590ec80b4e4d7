/*
 * Represents an X.509 principal on a PKCS#11 device, with the certificate handed in at
 * construction and a separate key-owner flag. Identity rests on device and id alone: equals and
 * hashCode both ignore the certificate and the keyOwner flag, so two principals with the same
 * device and id match in sets and maps.
 */
package de.obvara.security.device.pkcs11.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonPrincipal;
import de.obvara.security.device.common.CommonX509Principal;

public class PKCS11Principal extends CommonX509Principal {

	private boolean keyOwner = false;

	public PKCS11Principal(IDevice device, String id,
			IX509PublicKeyCertificate pkc) {
		super(device, id);
		setX509PublicKeyCertificate(pkc);
	}

	protected IX509PublicKeyCertificate createCertificate() {
		return null;
	}

	protected CommonX509Principal createIssuer() {
		return null;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a
	 * PKCS11Principal; a null device or id on both sides counts as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final CommonPrincipal other = (CommonPrincipal) obj;
		if (getDevice() == null) {
			if (other.getDevice() != null)
				return false;
		} else if (!getDevice().equals(other.getDevice()))
			return false;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}

	/**
	 * Combines the same two fields as equals; with both null the result is 31 * (31 * 1 + 0) + 0 =
	 * 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((getDevice() == null) ? 0 : getDevice().hashCode());
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean isKeyOwner() {
		return keyOwner;
	}

	public void setKeyOwner(boolean keyOwner) {
		this.keyOwner = keyOwner;
	}

}
