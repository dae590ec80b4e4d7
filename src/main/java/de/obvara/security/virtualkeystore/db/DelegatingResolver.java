package de.obvara.security.virtualkeystore.db;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.CommonResolver;
import de.obvara.security.virtualkeystore.ICertificateResolver;
import de.obvara.security.virtualkeystore.IPrivateKeyResolver;
import de.obvara.security.virtualkeystore.IResolver;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * Base for resolvers that forward to a lazily created delegate chosen from the path.
 */
public abstract class DelegatingResolver extends CommonResolver
		implements ICertificateResolver, IPrivateKeyResolver {

	private IResolver resolver;

	/**
	 * @see {@link CommonResolver}
	 */
	protected DelegatingResolver() {
		super();
	}

	/**
	 * @see {@link CommonResolver}
	 */
	protected DelegatingResolver(ILocator locator) {
		super(locator);
	}

	/**
	 * @see {@link CommonResolver}
	 */
	protected DelegatingResolver(String path) {
		super(path);
	}

	/**
	 * Create the actual resolver for contacting the data source.
	 * 
	 * @return the delegation resolver for contacting a data source described by the internal <code>uri</code>.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	protected abstract IResolver createDelegateResolver()
			throws IOException, GeneralSecurityException;

	/**
	 * @return the X509 certificate.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	@Override
	public IX509Certificate getCertificate()
			throws IOException, GeneralSecurityException {
		// Returns null when the delegate is null or cannot resolve certificates, rather than
		// throwing.
		IResolver delegate = getDelegateResolver();
		if (delegate instanceof ICertificateResolver) {
			return ((ICertificateResolver) delegate).getCertificate();
		}
		return null;
	}

	protected IResolver getDelegateResolver()
			throws IOException, GeneralSecurityException {
		// Created once and cached; a null result is not cached, so creation is retried on the next
		// call.
		if (resolver == null) {
			resolver = createDelegateResolver();
		}
		return resolver;
	}

	/**
	 * @return The private key.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	@Override
	public PrivateKey getPrivateKey(Secret secret)
			throws IOException, GeneralSecurityException {
		IResolver delegate = getDelegateResolver();
		// Returns null when the delegate is null or does not provide private keys.
		if (delegate instanceof IPrivateKeyResolver) {
			return ((IPrivateKeyResolver) delegate).getPrivateKey(secret);
		}
		return null;
	}

	/**
	 * @see {@link CommonResolver#toURI()}.
	 */
	@Override
	public String toURI() {
		return getPath();
	}

}
