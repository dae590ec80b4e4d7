package de.obvara.security.crl;

import java.io.IOException;
import java.util.stream.Stream;

/**
 * A source of CRLs (local cache, embedded validation data, online distribution points).
 */
public interface ICRLProvider {

	/**
	 * The CRLs matching the selector.
	 * 
	 * @param delegatorUrl
	 *            the location the CRL is expected at (a distribution point), may be null
	 */
	public Stream<IX509CRL> lookupCRLs(IX509CRLSelector selector, String delegatorUrl) throws IOException;
}
