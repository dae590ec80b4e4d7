/*
 * Declares a cache of OCSP responses keyed by certificate, issuer certificate and responder URL,
 * with store, clear, size and two lookups, one of which also takes a date.
 */
package de.obvara.security.standard.validation.ocsp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.Date;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public interface IOCSPCache {

	public void cacheResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url,
			BasicOCSPResp response);

	public void clear();

	public int getSize();

	public BasicOCSPResp lookupResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url);

	/**
	 * In the standard implementation, a date later than the stored response's production time
	 * makes this lookup return null.
	 */
	public BasicOCSPResp lookupResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url, Date date);

}
