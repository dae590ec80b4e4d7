package de.obvara.security.crl.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.IssuingDistributionPoint;

/**
 * convenience and helper routines
 * 
 * 
 */
public class CrlTools {

	private static final ILogger Log = LogTools.getLogger(CrlTools.class
			.getName());

	/**
	 * 
	 * @param provider
	 * @return A {@link Consumer} implementation that attaches the
	 *         {@link ICRLProvider} to the {@link IX509CRL} for later reuse
	 */
	public static Consumer<IX509CRL> attachProvider(ICRLProvider provider) {
		// Only CommonX509CRL instances can hold a provider; other CRLs pass through unchanged.
		return (crl) -> {
			if (crl instanceof CommonX509CRL) {
				((X509CRL) crl).setCRLProvider(provider);
			}
		};
	}

	public static IX509CertificateFilter createIssuerSelector(IX509CRL crl) {
		X509CertificateSelector selector = null;
		try {
			selector = (X509CertificateSelector) CertificateTools
					.createAuthorityKeySelector(crl);
		} catch (IOException ex) {
			Log.log(Level.WARN, ex.getMessage(), ex);
		}
		// Without an authority key selector the issuer is matched by subject name alone.
		if (selector == null) {
			selector = new X509CertificateSelector();
		}
		selector.setAcceptAttributeCertificates(false);
		selector.setSubject(crl.getIssuerX500Principal());
		selector.setSubjectMatchStrict(true);
		// Index 6 of the key usage array is cRLSign, so only certificates allowed to sign CRLs
		// match.
		boolean[] keyUsage = new boolean[9];
		// allowed to sign CRLs
		keyUsage[6] = true;
		selector.setKeyUsage(keyUsage);
		return selector;
	}

	public static Set<X500Principal> getCertificateIssuers(IX509CRL crl)
			throws CRLException {
		if (crl == null) {
			return Collections.emptySet();
		}
		return crl.getCertificateIssuers();
	}

	public static IssuingDistributionPoint getIssuingDistributionPoint(
			IX509CRL crl) throws IOException {
		// A CRL without the extension yields null here, which isIndirectCRL treats as direct.
		return IssuingDistributionPoint.getInstance(CertificateTools
				.getExtensionValue(crl,
						org.bouncycastle.asn1.x509.Extension.issuingDistributionPoint.getId()));
	}

	public static boolean isIndirectCRL(IX509CRL crl) throws CRLException,
			IOException {
		IssuingDistributionPoint idp = getIssuingDistributionPoint(crl);
		if (idp == null) {
			return false;
		} else {
			return idp.isIndirectCRL();
		}
	}

	/**
	 * Match the issuers of the CRL against the filter issuers.
	 * 
	 * <p>
	 * For an indirect CRL the certificate issuers of the revoked entries are
	 * matched as well.
	 * 
	 * @param selector
	 * @param filterIssuers
	 * @param crl
	 * @return
	 * @throws CRLException
	 */
	protected static boolean matchCRL(IX509CRLSelector selector,
			Set<X500Principal> filterIssuers, IX509CRL crl)
					throws CRLException {
		// check if CRL is indirect
		boolean indirect = false;
		try {
			indirect = isIndirectCRL(crl);
		} catch (IOException ex) {
			// An unreadable extension is logged and the CRL is treated as direct.
			Log.warn(ex.getMessage(), ex);
		}
		Set<X500Principal> crlIssuers = null;
		if (indirect) {
			// For an indirect CRL any entry's certificate issuer may match, not just the CRL
			// signer.
			crlIssuers = crl.getCertificateIssuers();
		} else {
			crlIssuers = new HashSet<X500Principal>();
			crlIssuers.add(crl.getIssuerX500Principal());
		}
		return matchCRL(selector, crlIssuers, crl, filterIssuers);
	}

	/**
	 * Matches when at least one CRL issuer is among the filter issuers; an empty filter set
	 * matches nothing.
	 */
	protected static boolean matchCRL(IX509CRLSelector selector,
			Set<X500Principal> crlIssuers, IX509CRL crl,
			Set<X500Principal> filterIssuers) {
		if (crlIssuers == null) {
			return false;
		}
		boolean foundIssuer = false;
		for (X500Principal crlIssuer : crlIssuers) {
			if (filterIssuers.contains(crlIssuer)) {
				foundIssuer = true;
				break;
			}
		}
		if (!foundIssuer) {
			return false;
		}
		return true;
	}

	/**
	 * Use the given {@link IX509CRLSelector} to select the set of CRLs that
	 * match the filter criteria.
	 * 
	 * @param selector
	 *            An {@link IX509CRLSelector} instance
	 * @param source
	 *            The source {@link Stream} of the CRLs
	 * @return A {@link Stream} of the matching CRLs
	 */
	public static Stream<IX509CRL> selectCRLs(IX509CRLSelector selector,
			Stream<IX509CRL> source) {

		// The filter issuers combine the selector's issuers with the issuer of the certificate
		// being checked.
		Set<X500Principal> filterIssuers = new HashSet<X500Principal>();
		if (selector.getIssuers() != null) {
			filterIssuers.addAll(selector.getIssuers());
		}
		if (selector.getCertificateChecking() != null) {
			filterIssuers.add(selector.getCertificateChecking()
					.getIssuerX500Principal());
		}

		// distinct relies on CRL equals, which compares encodings, so duplicates from several
		// sources collapse to one.
		return source.distinct().filter(crl -> {
			try {
				return matchCRL(selector, filterIssuers, crl);
			} catch (CRLException ex) {
				Log.warn(ex.getMessage(), ex);
				return false;
			}
		});
	}
}
