package com.rentatix.security.ssl;

import com.rentatix.security.certstore.CertificateStore;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.ssl.CommonTrustManager;
import de.obvara.security.ssl.CommonTrustManagerProvider;
import de.obvara.security.validation.IVSCertificate;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.Iterator;

import javax.net.ssl.X509TrustManager;

/**
 * The SSL trust of the stage: a server or client chain is accepted when its certificate validates
 * (trust anchors of the trusted certificate provider), or when the user marked the peer
 * certificate itself trusted in the certificate store.
 */
public class StageTrustManagerProvider extends CommonTrustManagerProvider {

	/**
	 * The trust manager accepting valid chains and trusted store certificates.
	 */
	public static class StageTrustManager extends CommonTrustManager {

		@Override
		protected void acceptCertificate(IX509PublicKeyCertificate[] certificateChain, IVSCertificate certificate)
				throws CertificateException {
			// A chain that validates is accepted without consulting the certificate store.
			if (certificate != null && certificate.isValid()) {
				return;
			}
			// Only the peer certificate, the first in the chain, is looked up; an empty chain is
			// rejected.
			if (certificateChain.length > 0 && isTrustedInStore(certificateChain[0])) {
				return;
			}
			throw new CertificateException("certificate not trusted"); //$NON-NLS-1$
		}

		protected boolean isTrustedInStore(IX509PublicKeyCertificate certificate) {
			// With no store or no provider, nothing is trusted through the store.
			ICertificateProvider provider = CertificateStore.get() == null ? null : CertificateStore.get()
					.getCertificateProvider();
			if (provider == null) {
				return false;
			}
			X509CertificateSelector selector = X509CertificateSelector.createFrom(certificate);
			// Narrowed to certificates marked trusted; the equals check below then requires the
			// very same certificate, not just a selector match.
			selector.setTrusted(Boolean.TRUE);
			Iterator<?> it = provider.lookupCertificates(selector);
			while (it.hasNext()) {
				if (certificate.equals(it.next())) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	protected X509TrustManager basicCreateTrustManager() throws GeneralSecurityException {
		// Every call creates a new trust manager.
		return new StageTrustManager();
	}
}
