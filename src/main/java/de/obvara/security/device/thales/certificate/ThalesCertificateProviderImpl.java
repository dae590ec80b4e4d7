package de.obvara.security.device.thales.certificate;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IDeviceSupport;
import de.obvara.security.device.thales.device.ThalesDevice;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * The certificates of the key store of one {@link ThalesDevice}.
 */
public class ThalesCertificateProviderImpl implements ICertificateProvider,
		IDeviceSupport {

	private static final ILogger Log = LogTools.getLogger(ThalesCertificateProviderImpl.class);

	private final ThalesDevice device;

	public ThalesCertificateProviderImpl(ThalesDevice device) {
		super();
		this.device = device;
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		for (IX509Certificate candidate : getCertificates()) {
			if (CertificateTools.equals(candidate, certificate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The certificates of the key entries in the device's key store.
	 */
	protected List<IX509Certificate> getCertificates() {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		KeyStore keyStore = device.getKeyStore();
		if (keyStore == null) {
			return result;
		}
		try {
			for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				Certificate certificate = keyStore.getCertificate(alias);
				if (certificate == null) {
					continue;
				}
				try {
					result.add(CertificateTools.createCertificate(certificate));
				} catch (CertificateException e) {
					Log.warn("certificate " + alias + " not readable", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		} catch (KeyStoreException e) {
			Log.warn(e.getMessage(), e);
		}
		return result;
	}

	@Override
	public ThalesDevice getDevice() {
		return device;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		for (IX509Certificate certificate : getCertificates()) {
			if (filter == null || filter.accept(certificate)) {
				result.add(certificate);
			}
		}
		return result.iterator();
	}

}
