/*
 * Builds one principal per public-key certificate that the device's certificate provider reports
 * as having a private key; attribute certificates are excluded. Each principal is created by the
 * device itself, so its identifier and key-owner flag follow PKCS11Device.createPrincipal.
 */
package de.obvara.security.device.pkcs11.device;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Select all principals having associated a certificate providing access to the
 * key. Non public certificates are ignored.
 * 
 * 
 */
public class CertificateProviderPrincipalSelectionStrategy implements
		IPrincipalSelectionStrategy {
	/**
	 * @category YALF
	 */
	private static ILogger Log = PACKAGE.Log;

	public List<IPrincipal> listPrincipals(PKCS11Device device)
			throws PKCS11Exception {
		List<IPrincipal> result = new ArrayList<IPrincipal>();
		// A device without a certificate provider yields an empty list.
		if (device.getCertificateProvider() != null) {
			X509CertificateSelector selector = new X509CertificateSelector();
			selector.setAcceptAttributeCertificates(false);
			selector.setHasPrivateKey(true);
			Iterator it = device.getCertificateProvider().lookupCertificates(
					selector);
			while (it.hasNext()) {
				// The cast to IX509PublicKeyCertificate below relies on the selector having
				// excluded attribute certificates.
				IX509Certificate certificate = (IX509Certificate) it.next();

				result.add(device
						.createPrincipal((IX509PublicKeyCertificate) certificate));
			}
		}
		return result;
	}
}
