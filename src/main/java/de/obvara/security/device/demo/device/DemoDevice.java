/*
 * Demo device whose key material comes from an Identity loaded by the device id. The constructor
 * loads that identity and registers a principal for its certificate. createPrincipal caches
 * principals on the certificate, so each certificate object maps to one principal. For the signer
 * and authenticator descriptors, initSecurityApplication registers a factory wired to this device.
 */
package de.obvara.security.device.demo.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.demo.app.DemoAuthenticatorFactory;
import de.obvara.security.device.demo.app.DemoSignerFactory;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.HashMap;
import java.util.Map;

@FactoredBy(factory = DemoDeviceProvider.class)
public class DemoDevice extends CommonDevice<DemoDeviceProvider> {

	private static final ILogger Log = PACKAGE.Log;

	@SuppressWarnings("hiding")
	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	/**
	 * Attribute key under which a certificate stores its DemoPrincipal.
	 */
	private final static Attribute ATTR_PRINCIPAL = new Attribute("principal");

	private final Map<Class<?>, IFactory<? extends ISecurityApplication>> factories = new HashMap<Class<?>, IFactory<? extends ISecurityApplication>>();


	private final Identity identity;

	protected DemoDevice(DemoDeviceProvider pFactory, String id)
			throws ObjectCreationException {
		super(pFactory, id);
		try {
			// Any failure to load the identity aborts construction with ObjectCreationException,
			// so a device never exists without an identity.
			identity = Identity.load(id);
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
		
		// Must run after the identity is loaded, because the principal is built from the
		// identity's certificate.
		registerPrincipal(createPrincipal(identity.getEntity().getCertificate()));

	}

	public DemoCredential createCredential() {
		return new DemoCredential(this);
	}

	@Override
	protected String createLabel() {
		return Msg.getString("DemoDevice.label");
	}

	public DemoPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		// This lookup makes repeated calls with the same certificate object return the same
		// principal instead of creating a new one each time.
		DemoPrincipal principal = (DemoPrincipal) certificate.getAttribute(ATTR_PRINCIPAL);
		if( principal == null ) {
			principal = new DemoPrincipal(this, certificate);
			certificate.setAttribute(ATTR_PRINCIPAL, principal);
		}
		
		return principal;
	}

	public Identity getIdentity() {
		return identity;
	}
	
	@Override
	protected void initSecurityApplication(
			ISecurityApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);
		// Types are compared by reference, so only descriptors whose type is exactly ISigner or
		// IAuthenticator get a factory. Any other type is left to the base class alone.
		if (descriptor.getType() == ISigner.class) {
			CommonSecurityApplicationFactory factory = new DemoSignerFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		} else if (descriptor.getType() == IAuthenticator.class) {
			CommonSecurityApplicationFactory factory = new DemoAuthenticatorFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IAuthenticator.class, factory);
		}
	}
}
