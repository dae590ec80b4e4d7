package de.obvara.security.certificate.filter;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;

/**
 * Common base for filters that remember the factory that created them (so they can be
 * serialized by factory id).
 */
public abstract class CommonX509CertificateFilter implements IX509CertificateFilter, IFactorySupport {

	/**
	 * Null until set by the factory constructor or setFactory. X509CertificateSelector.serialize
	 * then writes the class name instead of a factory id.
	 */
	private IFactory factory;

	protected CommonX509CertificateFilter() {
		super();
	}

	protected CommonX509CertificateFilter(IFactory factory) {
		super();
		this.factory = factory;
	}

	@Override
	public IFactory getFactory() {
		return factory;
	}

	@Override
	public boolean isX509NonRepudiation() {
		// Subclasses that can ask for non-repudiation override this.
		return false;
	}

	@Override
	public void setFactory(IFactory factory) {
		this.factory = factory;
	}
}
