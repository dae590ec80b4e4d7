/*
 * Folds a varargs list of filters into a left-nested chain of AND or OR combinators, so and(a, b,
 * c) builds And(And(a, b), c). A single filter is returned unwrapped, and an empty array yields
 * null.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.IX509CertificateFilter;

/**
 * Tools for {@link IX509CertificateFilter}s.
 * 
 */
public class X509CertificateFilterTools {
	
	public static IX509CertificateFilter and(IX509CertificateFilter ... filter) {
		IX509CertificateFilter result = null;
		for (IX509CertificateFilter each : filter) {
			// A null first element leaves result null, so the next element becomes the start. A
			// null element that comes later becomes a null operand, which the combinators skip.
			if (result == null) {
				result = each;
			} else {
				result = new X509CertificateFilterAnd(result, each);
			}
		}
		return result;		
	}
	
	public static IX509CertificateFilter or(IX509CertificateFilter ... filter) {
		IX509CertificateFilter result = null;
		for (IX509CertificateFilter each : filter) {
			if (result == null) {
				result = each;
			} else {
				result = new X509CertificateFilterOr(result, each);
			}
		}
		return result;		
	}
}
