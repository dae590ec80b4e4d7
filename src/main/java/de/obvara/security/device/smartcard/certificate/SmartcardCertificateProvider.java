/*
 * Scans cards for certificates only when the filter is a selector naming the signature, decryption
 * or authentication application; any other filter or name yields nothing. The selector's private
 * key and trust requirements are checked first. The detector's results are then wrapped lazily,
 * and each certificate is tagged with this provider as it is taken from the iterator.
 */
package de.obvara.security.device.smartcard.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.model.CardCertificate;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector.Result;
import de.obvara.tools.collection.ConversionIterator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The certificate provider uses the {@link CardHolderCertificateDetector} to
 * scan smartcards accessible by the installed card terminals.
 * <p>
 * This is a useful way to get certificates if a smartcard is available.
 */
public class SmartcardCertificateProvider extends CommonCertificateProvider {

	public SmartcardCertificateProvider() {
		super();
	}

	public String getLabel() {
		return "Smartcard"; //$NON-NLS-1$
	}

	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		Class<?> securityApplication = null;
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			if (selector.hasPrivateKey() != null) {
			}
			if (selector.isPrivateKeyAccessible() != null) {
				// Both of these refusals happen before any card is scanned, so such requests cost
				// no card access.
				if (selector.isPrivateKeyAccessible()) {
					// we offer not yet accessed key material only
					return Collections.emptyIterator();
				}
			}
			if (selector.isTrusted() != null) {
				if (selector.isTrusted()) {
					// the certificates we offer are never trusted
					return Collections.emptyIterator();
				}
			}
			// The name must match exactly, including case; a null name leaves securityApplication
			// null.
			String securityApplicationName = selector.getSecurityApplication();
			if ("signature".equals(securityApplicationName)) {
				securityApplication = ISignApplication.class;
			} else if ("decryption".equals(securityApplicationName)) {
				securityApplication = IDecryptApplication.class;
			} else if ("authentication".equals(securityApplicationName)) {
				securityApplication = IAuthenticateApplication.class;
			}
		}
		if (securityApplication == null) {
			return Collections.emptyIterator();
		}
		// Unlike the interactive provider, this sets no terminal or close-connection option and
		// keeps no card application state.
		CardHolderCertificateDetector detector = new CardHolderCertificateDetector(securityApplication);
		detector.setCertificateFilter(filter);
		List<Result> results = detector.findAll();
		return new ConversionIterator<Result, IX509Certificate>(results.iterator()) {
			@Override
			protected IX509Certificate createTargetObject(Result object) {
				// Each result's certificate is cast to CardCertificate so that it can record this
				// provider.
				CardCertificate certificate = (CardCertificate) object.getCardHolderCertificate();
				certificate.setCertificateProvider(SmartcardCertificateProvider.this);
				return certificate;
			}
		};
	}
}
