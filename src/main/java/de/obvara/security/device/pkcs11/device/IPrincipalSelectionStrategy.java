package de.obvara.security.device.pkcs11.device;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.pkcs11.PKCS11Exception;

import java.util.List;

/**
 * A strategy to determine the principals available on a device.
 * 
 * 
 */
public interface IPrincipalSelectionStrategy {

	/**
	 * Returns the principals of the device, possibly empty.
	 */
	public List<IPrincipal> listPrincipals(PKCS11Device device)
			throws PKCS11Exception;
}
