/*
 * Provides a test device that builds credentials and principals and registers factories for signer
 * and authenticator applications. Principals are cached on their certificate, so each certificate
 * maps to one principal. For each declared security application it picks a signing or
 * authenticating factory by the descriptor type.
 */
package de.obvara.security.device.noop.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.noop.signing.NoopAuthenticatorFactory;
import de.obvara.security.device.noop.signing.NoopSignerFactory;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.yalf.api.ILogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The dummy device will "authenticate" everybody and provide access to signature
 * operations .. but of course do neither.
 * <p>
 * It is intended for testing purposes only!
 */
@FactoredBy(factory = NoopDeviceProvider.class)
public class NoopDevice extends CommonDevice<NoopDeviceProvider> {

	private static final ILogger Log = PACKAGE.Log;

	private static final Attribute ATTR_PRINCIPAL = new Attribute("principal");

	private final Map<Class<?>, IFactory<? extends ISecurityApplication>> factories = new HashMap<Class<?>, IFactory<? extends ISecurityApplication>>();

	protected NoopDevice(NoopDeviceProvider provider, String id) {
		super(provider, id);
	}

	/**
	 * Each call returns a new credential bound to this device.
	 */
	public NoopCredential createCredential() {
		return new NoopCredential(this);
	}

	/**
	 * The principal is stored as an attribute on the certificate. The first call for a certificate
	 * creates and attaches it, and later calls with that certificate return the same instance.
	 */
	public NoopPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		NoopPrincipal principal = (NoopPrincipal) certificate
				.getAttribute(ATTR_PRINCIPAL);
		if (principal == null) {
			principal = new NoopPrincipal(this, certificate);
			certificate.setAttribute(ATTR_PRINCIPAL, principal);
		}
		return principal;
	}

	@Override
	protected void initSecurityApplication(
			ISecurityApplicationDescriptor descriptor) {
		// The superclass handling runs first for every descriptor.
		super.initSecurityApplication(descriptor);
		// Types are compared by class identity. Only ISigner and IAuthenticator get a factory
		// here, and any other type gets only the superclass handling.
		if (descriptor.getType() == ISigner.class) {
			CommonSecurityApplicationFactory factory = new NoopSignerFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		} else if (descriptor.getType() == IAuthenticator.class) {
			CommonSecurityApplicationFactory factory = new NoopAuthenticatorFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IAuthenticator.class, factory);
		}
	}

}
