package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the certificates of a base iterator that a filter accepts. Null elements and
 * elements that are no certificates are skipped. A null filter accepts every certificate.
 */
public class CertificateFilterIterator<T extends IX509Certificate> implements Iterator<T> {

	private final Iterator<?> base;

	private final IX509CertificateFilter filter;

	private T next;

	public CertificateFilterIterator(Iterator<?> base, IX509CertificateFilter filter) {
		super();
		this.base = base;
		this.filter = filter;
	}

	protected boolean accept(IX509Certificate certificate) {
		return filter == null || filter.accept(certificate);
	}

	@Override
	public boolean hasNext() {
		// Looks ahead to the next accepted element and holds it in next, so repeated hasNext calls
		// do not consume more; rejected base elements are consumed while searching.
		while (next == null && base.hasNext()) {
			Object candidate = base.next();
			if (candidate instanceof IX509Certificate && accept((IX509Certificate) candidate)) {
				next = (T) candidate;
			}
		}
		return next != null;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		T result = next;
		// Clearing next lets the following hasNext search the base again.
		next = null;
		return result;
	}
}
