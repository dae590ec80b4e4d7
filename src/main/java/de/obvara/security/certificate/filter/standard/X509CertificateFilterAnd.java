/*
 * Combines two nested filters with a logical AND. It evaluates the first filter before the second
 * and stops at the first rejection. A null operand is skipped, so with both operands null every
 * certificate is accepted.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.factory.IFactory;

/**
 * An {@link IX509CertificateFilter} that accepts a certificate when both of the
 * nested filters accept the certificate.
 */
public class X509CertificateFilterAnd extends X509CertificateFilterPredicate {

	public X509CertificateFilterAnd(IFactory factory) {
		super(factory);
	}

	public X509CertificateFilterAnd(IX509CertificateFilter filter1,
			IX509CertificateFilter filter2) {
		super(filter1, filter2);
	}

	@Override
	public boolean accept(IX509Certificate targetCertificate) {
		if (getOp1() != null) {
			// When op1 rejects the certificate, op2.accept is never called.
			if (!getOp1().accept(targetCertificate)) {
				return false;
			}
		}
		if (getOp2() != null) {
			if (!getOp2().accept(targetCertificate)) {
				return false;
			}
		}
		// Reached only when every non-null operand has accepted.
		return true;
	}

}
