/*
 * Merges the certificates of every device of the ThalesDeviceProvider into one view. get hands out
 * one shared instance, created lazily. Nothing is cached: each lookupCertificates call fetches the
 * provider and its devices again and asks each device's own certificate provider.
 * containsCertificate runs an unfiltered lookup and compares each result with
 * CertificateTools.equals. Errors while finding devices are logged, and the lookup then covers
 * only the devices found before the error.
 */
package de.obvara.security.device.thales.certificate;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.thales.device.ThalesDevice;
import de.obvara.security.device.thales.device.ThalesDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The certificates of all Thales devices.
 */
public class ThalesCertificateProvider implements ICertificateProvider {

	private static final ILogger Log = LogTools.getLogger(ThalesCertificateProvider.class);

	/**
	 * Created on the first call of get and guarded by that method's lock.
	 */
	private static ThalesCertificateProvider ACTIVE;

	public static synchronized ThalesCertificateProvider get() {
		if (ACTIVE == null) {
			ACTIVE = new ThalesCertificateProvider();
		}
		return ACTIVE;
	}

	/**
	 * Protected, so code outside the package that is not a subclass must use get.
	 */
	protected ThalesCertificateProvider() {
		super();
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// A null filter is passed, so every certificate of every device is compared, and the cost
		// grows with their total count.
		for (Iterator<IX509Certificate> it = lookupCertificates(null); it.hasNext();) {
			if (CertificateTools.equals(it.next(), certificate)) {
				return true;
			}
		}
		return false;
	}

	protected List<ThalesDevice> getDevices() {
		List<ThalesDevice> result = new ArrayList<ThalesDevice>();
		try {
			ThalesDeviceProvider provider = (ThalesDeviceProvider) DeviceTools
					.toDeviceProvider(ThalesDeviceProvider.class);
			// A null provider leaves the list empty.
			if (provider != null) {
				// Each listed object is cast to ThalesDevice; any other object raises
				// ClassCastException, which the catch below logs, keeping the devices added before
				// it.
				for (Iterator<?> it = provider.listDevices(null); it.hasNext();) {
					result.add((ThalesDevice) it.next());
				}
			}
		} catch (ObjectCreationException | RuntimeException e) {
			Log.warn(e.getMessage(), e);
		}
		return result;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		for (ThalesDevice device : getDevices()) {
			ICertificateProvider provider = device.getCertificateProvider();
			// Devices without a certificate provider are skipped.
			if (provider == null) {
				continue;
			}
			// Each device's provider applies the filter. Results keep device order, then provider
			// order, and duplicates across devices are kept.
			for (Iterator<IX509Certificate> it = provider.lookupCertificates(filter); it.hasNext();) {
				result.add(it.next());
			}
		}
		return result.iterator();
	}

}
