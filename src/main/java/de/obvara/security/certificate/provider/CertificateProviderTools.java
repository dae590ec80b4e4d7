package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for {@link ICertificateProvider}s.
 */
public class CertificateProviderTools {

	/**
	 * The provider named by the arg <code>name</code>: a provider object, or the id of a factory
	 * creating one. Without the arg, <code>defaultProvider</code>.
	 */
	public static ICertificateProvider getCertificateProvider(IArgs args, String name,
			ICertificateProvider defaultProvider) throws ObjectCreationException {
		Object value = args == null ? null : args.get(name);
		// An empty string counts as an absent arg.
		if (value == null || "".equals(value)) { //$NON-NLS-1$
			return defaultProvider;
		}
		if (value instanceof ICertificateProvider) {
			return (ICertificateProvider) value;
		}
		if (value instanceof String) {
			// A string is a factory id; the instance is created with no args and rejected unless
			// it is a provider.
			Object created = FactoryTools.createInstance((String) value, null);
			if (created instanceof ICertificateProvider) {
				return (ICertificateProvider) created;
			}
			throw new ObjectCreationException("'" + value + "' creates no certificate provider"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Values of any other type, such as a number, are rejected.
		throw new ObjectCreationException("arg '" + name + "' is no certificate provider"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The first certificate the filter accepts, or null (also for a null provider or filter).
	 */
	public static IX509Certificate lookupCertificate(ICertificateProvider provider, IX509CertificateFilter filter) {
		if (provider == null || filter == null) {
			return null;
		}
		Iterator<IX509Certificate> it = provider.lookupCertificates(filter);
		// Only the first element is taken and the iterator is not drained. A null iterator gives
		// null.
		return it != null && it.hasNext() ? it.next() : null;
	}

	/**
	 * All certificates the filter accepts.
	 */
	public static List<IX509Certificate> lookupCertificateList(ICertificateProvider provider,
			IX509CertificateFilter filter) {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		if (provider == null) {
			return result;
		}
		// Unlike lookupCertificate, a null filter is passed on, and by the interface contract it
		// accepts every certificate.
		for (Iterator<IX509Certificate> it = provider.lookupCertificates(filter); it != null && it.hasNext();) {
			result.add(it.next());
		}
		return result;
	}

	private CertificateProviderTools() {
	}
}
