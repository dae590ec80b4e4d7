package de.obvara.security.certificate.filter.standard;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates empty {@link X509CertificateFilterOr}s; the operands are set afterwards or configured
 * from the "filter" child elements.
 */
public class X509CertificateFilterOrFactory extends CommonInstantiatingFactory<X509CertificateFilterOr> {

	public X509CertificateFilterOrFactory() {
		super();
	}

	@Override
	protected X509CertificateFilterOr basicCreateInstance(IArgs args) throws ObjectCreationException {
		// args is ignored. Each call returns a new, empty filter that is given this factory.
		return new X509CertificateFilterOr(this);
	}

	@Override
	public Class<X509CertificateFilterOr> getResultType() {
		return X509CertificateFilterOr.class;
	}
}
