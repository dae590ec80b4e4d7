/*
 * Generic application factory that builds a security application on whichever device supplied the
 * certificate chosen in the call arguments. createInstance asks getDevice for that device, which
 * reads the certificate from the "<role>Identifier" argument. It then follows the certificate to
 * its certificate provider and, when that provider implements IDeviceSupport, to the provider's
 * device. The device then creates the application named after the descriptor's type. The
 * certificate store is resolved from the "<role>Store" argument, with the shared Thales
 * certificate provider as fallback.
 */
package de.obvara.security.device.thales.device;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CommonX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceSupport;
import de.obvara.security.device.thales.certificate.ThalesCertificateProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Optional;

public class DispatchThalesApplicationFactory<T extends CommonSecurityApplication>
		extends CommonSecurityApplicationFactory<DispatchThalesDevice, T> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Prefix for argument names; for role "signer" the keys become "signerIdentifier" and
	 * "signerStore".
	 */
	private final String certificateRole;

	public DispatchThalesApplicationFactory(String certificateRole) {
		super();
		this.certificateRole = certificateRole;
	}	
	
	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		// Fails here, rather than later, when the certificate is absent, is not a
		// CommonX509PublicKeyCertificate, or has a provider without device support.
		IDevice device = getDevice(args);
		if( device == null) {
			throw new ObjectCreationException("no device provided");
		}
		// The device creates the application by the descriptor type's class name; the cast to T is
		// unchecked.
		return (T) device.createApplication(getDescriptor().getType()
				.getName(), args);
	}

	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		ThalesCertificateProvider defaultProvider = ThalesCertificateProvider
				.get();
		// The argument key "<role>Store" selects a provider; ThalesCertificateProvider.get() is
		// passed as the default.
		return CertificateProviderTools.getCertificateProvider(args,
				getCertificateRole() + "Store", defaultProvider);
	}

	public String getCertificateRole() {
		return certificateRole;
	}

	/**
	 * The device is the one whose certificate provider supplied the selected
	 * certificate.
	 */
	protected IDevice getDevice(IArgs args)
			throws ObjectCreationException {
		IX509Certificate selectedCertificate = null;
		String arg = getCertificateRole()+"Identifier";
		ICertificateProvider certificateProvider = null;
		selectedCertificate = getCertificate(args,
				arg);
		// Each filter step turns an unsuitable value into an empty Optional, so any break in the
		// chain yields null instead of an exception.
		return Optional.ofNullable(selectedCertificate)
					.filter(CommonX509PublicKeyCertificate.class::isInstance)
					.map(CommonX509PublicKeyCertificate.class::cast)
					.map(CommonX509PublicKeyCertificate::getCertificateProvider)
					.filter(IDeviceSupport.class::isInstance)
					.map(IDeviceSupport.class::cast)
					.map(IDeviceSupport::getDevice)
					.orElse(null);		
	}

	public Class<T> getResultType() {
		return (Class<T>) getDescriptor().getType();
	}
}
