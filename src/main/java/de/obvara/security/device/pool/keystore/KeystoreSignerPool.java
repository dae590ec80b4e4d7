package de.obvara.security.device.pool.keystore;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.security.device.pool.device.CommonPool;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A pool of keystore signers: the certificates with an accessible private key
 * that the certificate filter accepts. Requests are spread round robin over
 * them.
 */
public class KeystoreSignerPool extends CommonPool {

	private IX509CertificateFilter certificateFilter;

	private int maxThreadsPerDevice = 1;

	private int next = 0;

	public KeystoreSignerPool() {
		super();
	}

	@Override
	public ISigner createSigner(IArgs args) throws ObjectCreationException {
		List<IX509PublicKeyCertificate> certificates = listCertificates();
		if (certificates.isEmpty()) {
			throw new ObjectCreationException("pool " + getId() + " has no certificate"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IX509PublicKeyCertificate certificate;
		synchronized (this) {
			certificate = certificates.get(next % certificates.size());
			next = (next + 1) % certificates.size();
		}
		IArgs signerArgs = args == null ? Args.create() : args.copy();
		ArgTools.putPath(signerArgs, ISigner.ARG_SIGNER_IDENTIFIER, certificate);
		IDevice device = DeviceTools.toDevice(KeystoreDeviceProvider.class, null);
		return (ISigner) device.createApplication(ISigner.class.getName(), signerArgs);
	}

	public IX509CertificateFilter getCertificateFilter() {
		return certificateFilter;
	}

	public int getMaxThreadsPerDevice() {
		return maxThreadsPerDevice;
	}

	/**
	 * The certificates of the pool.
	 */
	public List<IX509PublicKeyCertificate> listCertificates() {
		List<IX509PublicKeyCertificate> result = new ArrayList<IX509PublicKeyCertificate>();
		ICertificateProvider provider = CertificateProvider.get();
		if (provider == null || certificateFilter == null) {
			return result;
		}
		for (Iterator<IX509Certificate> it = provider.lookupCertificates(certificateFilter); it
				.hasNext();) {
			IX509Certificate certificate = it.next();
			if (certificate instanceof IX509PublicKeyCertificate
					&& PrivateKeyProviderTools.getKeyProvider(
							(IX509PublicKeyCertificate) certificate) != null) {
				result.add((IX509PublicKeyCertificate) certificate);
			}
		}
		return result;
	}

	public void setCertificateFilter(IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	public void setMaxThreadsPerDevice(int maxThreadsPerDevice) {
		this.maxThreadsPerDevice = maxThreadsPerDevice;
	}

}
