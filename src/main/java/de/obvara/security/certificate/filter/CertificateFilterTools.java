package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.List;

import de.obvara.security.certificate.filter.standard.X509CertificateFilterTools;

/**
 * Helpers to create certificate filters.
 */
public class CertificateFilterTools {

	/**
	 * The filter described by <code>definition</code> in the selector text form of
	 * {@link X509CertificateSelectorSerializer} ("key:value;" pairs, lists as "[...][...]" that
	 * accept a certificate when any entry does). null or empty text gives null.
	 */
	public static IX509CertificateFilter createCertificateFilter(String definition)
			throws ObjectCreationException {
		if (StringTools.isEmpty(definition)) {
			return null;
		}
		try {
			List<IX509CertificateSelector> selectors = new X509CertificateSelectorSerializer()
					.deserializeList(definition);
			// Each deserialized selector becomes one operand of an OR filter, so the result
			// accepts a certificate when any selector accepts it.
			return X509CertificateFilterTools.or(selectors.toArray(new IX509CertificateFilter[selectors.size()]));
		} catch (IOException e) {
			// A parse failure reaches the caller as ObjectCreationException, the only checked
			// exception this method declares.
			throw new ObjectCreationException(e);
		}
	}

	private CertificateFilterTools() {
	}
}
