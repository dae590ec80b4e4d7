package de.obvara.security.device.noop.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

/**
 * The {@link IX509Principal} implementation for the {@link NoopDevice}.
 * 
 */
public class NoopPrincipal extends CommonX509Principal {

	/**
	 * Create a {@link NoopPrincipal} for a {@link NoopDevice} and a
	 * {@link IX509PublicKeyCertificate}.
	 * <p>
	 * 
	 * @param device
	 *            The {@link NoopDevice} this principal is created for.
	 * @param certificate
	 *            The {@link IX509PublicKeyCertificate} this principal is created
	 *            for.
	 */
	protected NoopPrincipal(IDevice device, IX509PublicKeyCertificate certificate) {
		// The certificate serial number serves as the principal id.
		super(device, certificate.getSerialNumber().toString());
		setX509PublicKeyCertificate(certificate);
	}

	/**
	 * Returns null because the constructor already set the certificate.
	 */
	@Override
	protected IX509PublicKeyCertificate createCertificate() {
		// we already have a certificate
		return null;
	}

	@Override
	protected CommonX509Principal createIssuer() {
		// we are always test users ..
		return null;
	}
}
