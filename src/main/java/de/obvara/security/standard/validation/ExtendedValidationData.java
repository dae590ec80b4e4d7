/*
 * Holds the CRLs, OCSP responses and certificates gathered for extended validation as arrays set
 * once at construction.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;

/**
 * Default implementation of {@link IExtendedValidationData}
 * 
 */
public class ExtendedValidationData implements IExtendedValidationData {

	private final IX509CRL[] crls;
	private final IOCSPResponse[] ocsps;
	private final IX509PublicKeyCertificate[] certificates;

	public ExtendedValidationData(IX509CRL[] crls, IOCSPResponse[] ocsps, IX509PublicKeyCertificate[] certs) {
		// These checks run only when assertions are enabled; otherwise a null array is stored and
		// later returned as null.
		assert (crls != null);
		assert (ocsps != null);
		assert (certs != null);
		// Arrays are kept by reference, so a caller's later changes to them show through the
		// getters.
		this.crls = crls;
		this.ocsps = ocsps;
		this.certificates = certs;
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificates() {
		return certificates;
	}

	@Override
	public IX509CRL[] getCRLs() {
		return crls;
	}

	@Override
	public IOCSPResponse[] getOCSPResponses() {
		return ocsps;
	}
}
