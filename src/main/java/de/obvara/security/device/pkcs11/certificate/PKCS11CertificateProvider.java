/*
 * Presents the certificates of every PKCS#11 device as one provider by asking each device's own
 * certificate provider in turn. Devices are listed from the PKCS11DeviceProvider anew on each
 * call. If that provider cannot be created, a warning is logged and no devices are asked.
 */
package de.obvara.security.device.pkcs11.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.pkcs11.device.PKCS11Device;
import de.obvara.security.device.pkcs11.device.PKCS11DeviceProvider;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.collection.NestedIterator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Supports access to certificates on all devices of type PKCS11
 */
public class PKCS11CertificateProvider implements ICertificateProvider {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The provider is supposed to be a singleton
	 */
	private static PKCS11CertificateProvider Instance = null;

	/**
	 * Access the instance of the custom provider
	 * 
	 * @return the provider instance
	 */
	public static PKCS11CertificateProvider get() {
		// The constructor stores itself in Instance, so the new object is what get returns;
		// constructing another provider replaces that instance.
		if (Instance == null) {
			new PKCS11CertificateProvider();
		}
		return Instance;
	}

	public PKCS11CertificateProvider() {
		super();
		Instance = this;
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// Stops at the first device provider that contains the certificate; with no devices the
		// answer is false.
		for (ICertificateProvider provider : IterableTools
				.in(getDeviceProviders())) {
			if (provider.containsCertificate(certificate)) {
				return true;
			}
		}
		return false;
	}

	protected Iterator<ICertificateProvider> getDeviceProviders() {
		try {
			IDeviceProvider provider = DeviceTools
					.toDeviceProvider(PKCS11DeviceProvider.class);
			// Devices are mapped to their certificate providers lazily, one per iteration step.
			return new ConversionIterator<IDevice, ICertificateProvider>(
					provider.listDevices(null)) {

				@Override
				protected ICertificateProvider createTargetObject(IDevice device) {
					return ((PKCS11Device) device).getCertificateProvider();
				}
			};
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return Collections.emptyIterator();
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		Collection<Iterator<IX509Certificate>> iterators = new ArrayList<Iterator<IX509Certificate>>();
		for (ICertificateProvider provider : IterableTools
				.in(getDeviceProviders())) {
			// Each device's lookup is started here, while the nested iterator merges the results
			// in device order.
			iterators.add(provider.lookupCertificates(filter));
		}
		return new NestedIterator<IX509Certificate>(iterators.iterator());
	}

}
