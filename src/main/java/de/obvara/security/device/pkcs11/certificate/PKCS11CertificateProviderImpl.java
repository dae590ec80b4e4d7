/*
 * Lists the certificates stored on one PKCS#11 device's token and answers filtered lookups against
 * them. getCertificates reads the token through a short read-only session and applies the
 * selector's private-key requirement. lookupCertificates rejects selectors this token cannot
 * satisfy, applies the rest of the filter and tags each result with the slot and this provider.
 */
package de.obvara.security.device.pkcs11.certificate;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.common.CommonX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.device.IDeviceSupport;
import de.obvara.security.device.pkcs11.device.PKCS11Device;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.security.pkcs11.PKCS11Session;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.security.pkcs11.PKCS11Token;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Supports access to certificates on a given {@link PKCS11Device}.
 * 
 *
 */
public class PKCS11CertificateProviderImpl extends CommonCertificateProvider
		implements IDeviceSupport {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Attribute under which each returned certificate records the slot it came from.
	 */
	public static final Attribute ATTR_SLOT = new Attribute("slot");

	final private PKCS11Device device;

	public PKCS11CertificateProviderImpl(PKCS11Device device) {
		super();
		this.device = device;
	}

	/**
	 * Get the certificates from a {@link PKCS11Slot}, filtered by the private
	 * key requirement of the selector.
	 * 
	 * @return the available certificates
	 */
	protected synchronized List<IX509Certificate> getCertificates(
			IX509CertificateSelector selector) {
		// result stays null when the token is missing and then becomes an empty list; it is only
		// set after session is opened, so session is non-null inside the filter loop.
		List<IX509Certificate> result = null;
		PKCS11Session session = null;
		try {
			PKCS11Token token = getSlot().getToken();
			if (token != null) {
				session = token.openROSession();
				result = session.listX509Certificates();
			}
			// A null hasPrivateKey means no requirement, and every listed certificate is kept.
			if (result != null && selector != null
					&& selector.hasPrivateKey() != null) {
				for (Iterator iter = result.iterator(); iter.hasNext();) {
					IX509Certificate cert = (IX509Certificate) iter.next();
					boolean remove = false;
					// In a user session keys are checked per certificate; without one, all
					// certificates are kept when a key is required and all removed when none is
					// wanted. Example: hasPrivateKey true in a user session keeps a public-key
					// certificate only if hasKeys finds its keys, and drops any other certificate.
					if (session.isUserSession()) {
						if (selector.hasPrivateKey()) {
							if (cert instanceof IX509PublicKeyCertificate) {
								remove = !session
										.hasKeys((IX509PublicKeyCertificate) cert);
							} else {
								remove = true;
							}
						} else {
							if (cert instanceof IX509PublicKeyCertificate) {
								remove = session
										.hasKeys((IX509PublicKeyCertificate) cert);
							} else {
								remove = false;
							}
						}
					} else {
						if (selector.hasPrivateKey()) {
							remove = false;
						} else {
							remove = true;
						}
					}
					if (remove) {
						iter.remove();
					}
				}
			}
		} catch (PKCS11Exception e) {
			Log.log(Level.WARN,
					"Could not query certificates: " + e.getMessage(), e); //$NON-NLS-1$
			// Any token error, even one raised during filtering, yields an empty list rather than
			// a partial one; the finally block still closes the session.
			return Collections.emptyList();
		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (PKCS11Exception pEx) {
					Log.log(Level.WARN,
							"Could not close session: " + pEx.getMessage(), pEx); //$NON-NLS-1$
				}
			}
		}
		if (result == null) {
			result = Collections.emptyList();
		}
		return result;
	}

	@Override
	public PKCS11Device getDevice() {
		return device;
	}

	public PKCS11Slot getSlot() {
		return getDevice().getSlot();
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		IX509CertificateSelector selector = null;
		// Filters that are not selectors skip the private-key handling and are applied only by
		// selectCertificates.
		if (filter instanceof IX509CertificateSelector) {
			selector = (IX509CertificateSelector) filter;
			// Selectors that demand accessible private keys or trusted certificates get an empty
			// result without the token being read.
			if ((selector.isPrivateKeyAccessible() != null)
					&& selector.isPrivateKeyAccessible()) {
				// this is a selector for accessible certificates only,
				// therefore no result
				return Collections.emptyIterator();
			}
			if ((selector.isTrusted() != null) && selector.isTrusted()) {
				// this is a selector for trusted certificates only
				return Collections.emptyIterator();
			}
		}
		Iterator<IX509Certificate> i = CertificateTools.selectCertificates(
				filter, getCertificates(selector));
		return new ConversionIterator<IX509Certificate, IX509Certificate>(i) {

			@Override
			protected IX509Certificate createTargetObject(
					IX509Certificate certificate) {
				// Runs lazily as the caller iterates and returns the same certificate object after
				// setting its slot attribute and, for CommonX509PublicKeyCertificate, linking it
				// back to this provider.
				certificate.setAttribute(ATTR_SLOT, getSlot());
				if (certificate instanceof CommonX509PublicKeyCertificate) {
					((CommonX509PublicKeyCertificate) certificate)
							.setCertificateProvider(PKCS11CertificateProviderImpl.this);
				}
				return certificate;
			}
		};
	}

}
