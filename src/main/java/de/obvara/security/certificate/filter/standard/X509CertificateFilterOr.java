package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.factory.IFactory;

/**
 * An {@link IX509CertificateFilter} that accepts a certificate when at least
 * one of the nested filters accepts the certificate.
 */
public class X509CertificateFilterOr extends X509CertificateFilterPredicate {

	public X509CertificateFilterOr(IFactory factory) {
		super(factory);
	}

	public X509CertificateFilterOr(IX509CertificateFilter filter1,
			IX509CertificateFilter filter2) {
		super(filter1, filter2);
	}

	/**
	 * A null operand is skipped, so an Or with both operands null rejects every certificate.
	 */
	@Override
	public boolean accept(IX509Certificate targetCertificate) {
		// Evaluation short-circuits on the first operand that accepts.
		if (getOp1() != null) {
			if (getOp1().accept(targetCertificate)) {
				return true;
			}
		}
		if (getOp2() != null) {
			if (getOp2().accept(targetCertificate)) {
				return true;
			}
		}
		return false;
	}

}
