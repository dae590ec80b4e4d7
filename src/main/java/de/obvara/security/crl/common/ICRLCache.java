package de.obvara.security.crl.common;

import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;

import java.io.IOException;

/**
 * A CRL cache that maintains a collection of {@link IX509CRL} instances.
 * 
 * 
 */
public interface ICRLCache extends ICRLProvider {
	/**
	 * Adding may fail with IOException for caches backed by storage.
	 */
	public void addCRL(IX509CRL crl) throws IOException;
}
