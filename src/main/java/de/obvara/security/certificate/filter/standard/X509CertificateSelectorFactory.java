/*
 * Builds selectors bound to this factory and, when the args carry a "selector" value, presets them
 * from that text through X509CertificateSelectorSerializer.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates {@link X509CertificateSelector}s; an arg "selector" in the text form of
 * {@link X509CertificateSelectorSerializer} presets the criteria.
 */
public class X509CertificateSelectorFactory extends CommonInstantiatingFactory<X509CertificateSelector> {

	public X509CertificateSelectorFactory() {
		super();
	}

	@Override
	protected X509CertificateSelector basicCreateInstance(IArgs args) throws ObjectCreationException {
		// Passing this factory lets serialize write the factory id for the selector.
		X509CertificateSelector result = new X509CertificateSelector(this);
		// Null args, or no "selector" arg, give a selector with no criteria set.
		Object definition = args == null ? null : args.get("selector"); //$NON-NLS-1$
		if (definition != null) {
			try {
				X509CertificateSelector parsed = (X509CertificateSelector) new X509CertificateSelectorSerializer()
						.deserialize(String.valueOf(definition));
				// The returned instance is result, not the parsed selector, so it carries this
				// factory.
				result.setAlias(parsed.getAlias());
				result.setSubject(parsed.getSubject());
				result.setIssuer(parsed.getIssuer());
				result.setSerialNumber(parsed.getSerialNumber());
				result.setCertificateUsageFilter(parsed.getCertificateUsageFilter());
				result.setCertificate(parsed.getCertificate());
			} catch (java.io.IOException e) {
				// A malformed definition makes creation fail instead of yielding a selector with
				// no criteria.
				throw new ObjectCreationException(e);
			}
		}
		return result;
	}

	@Override
	public Class<X509CertificateSelector> getResultType() {
		return X509CertificateSelector.class;
	}
}
