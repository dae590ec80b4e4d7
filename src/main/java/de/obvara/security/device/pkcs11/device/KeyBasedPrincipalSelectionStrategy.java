/*
 * Lists principals by opening a read-only session on the slot's token, enumerating its private
 * keys and pairing each with the X.509 certificate stored under the same label. A key without a
 * certificate is skipped. A certificate that fails to parse is logged and skipped rather than
 * aborting the whole list. The session is closed whether or not listing succeeds, and a failure on
 * close is only logged.
 */
package de.obvara.security.device.pkcs11.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.security.pkcs11.PKCS11Session;
import de.obvara.security.pkcs11.PKCS11Token;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import iaik.pkcs.pkcs11.objects.PrivateKey;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Create a principal for every private key available in the slots token. If
 * there is a matching certificate, create a {@link IPrincipal}, otherwise
 * ignore.
 * 
 * 
 */
public class KeyBasedPrincipalSelectionStrategy implements
		IPrincipalSelectionStrategy {
	/**
	 * @category YALF
	 */
	private static ILogger Log = PACKAGE.Log;

	public List<IPrincipal> listPrincipals(PKCS11Device device)
			throws PKCS11Exception {
		PKCS11Token token = device.getSlot().getToken();
		// A slot without a token yields an empty, immutable list.
		if (token == null) {
			return Collections.emptyList();
		}
		return listPrincipals(device, token);
	}

	protected List<IPrincipal> listPrincipals(PKCS11Device device,
			PKCS11Token token) throws PKCS11Exception {
		List<IPrincipal> result = new ArrayList<IPrincipal>();

		PKCS11Session session = null;
		try {
			session = token.openROSession();
			List<PrivateKey> keyList = session.listPrivateKeys();
			for (PrivateKey privateKey : keyList) {
				// The key's label is both the lookup key for its certificate and the principal's
				// identifier.
				String label = privateKey.getLabel().toString();
				try {
					IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) session
							.getX509Certificate(label);
					if (certificate != null) {
						PKCS11Principal principal = new PKCS11Principal(device,
								label, certificate);
						result.add(principal);
					}
				} catch (CertificateException e) {
					Log.log(Level.WARN,
							"Error parsing certificate in Token labeled '"
									+ device.getId() + "' with label '" + label
									+ "': " + e.getLocalizedMessage(), e);
				}
			}
		} finally {
			// session stays null if openROSession throws, so there is nothing to close in that
			// case.
			if (session != null) {
				try {
					session.close();
				} catch (PKCS11Exception e) {
					Log.log(Level.WARN, "PKCS#11 session error on close: "
							+ e.getLocalizedMessage(), e);
				}
			}
		}
		return result;
	}
}
