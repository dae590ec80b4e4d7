/*
 * Drops repeated certificates from a wrapped iterator, keeping the first of each group that
 * CertificateTools.equals treats as equal; seen certificates are remembered for the iterator's
 * whole life.
 */
package de.obvara.security.certificate;

import de.obvara.tools.collection.FilterIterator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CertificateEncodingIdentityFilterIterator<T extends IX509Certificate>
		extends FilterIterator<T> {
	private final Set<X509CertificateProxy> encountered = new HashSet<X509CertificateProxy>();

	public CertificateEncodingIdentityFilterIterator(Iterator<T> iterator) {
		super(iterator);
	}

	@Override
	protected boolean accept(T certificate) {
		// The wrapper gives the HashSet CertificateTools equality and hashing, so a later equal
		// certificate is found in the set and rejected.
		X509CertificateProxy identity = new X509CertificateProxy(certificate) {
			@Override
			public boolean equals(Object other) {
				return CertificateTools.equals(this,
						(IX509Certificate) other);
			}

			@Override
			public int hashCode() {
				return CertificateTools.hashCode(this);
			}
		};
		if (encountered.contains(identity)) {
			return false;
		}
		encountered.add(identity);
		return true;
	}
}
