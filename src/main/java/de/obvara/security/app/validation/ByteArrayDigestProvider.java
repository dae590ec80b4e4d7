/*
 * Provides digests of an in-memory byte array. It wraps the array in a ByteArrayLocator and
 * delegates to LocatorDigestProvider, which computes each algorithm's digest once and caches it.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * An {@link IDigestProvider} on the basis of a constant byte array.
 * 
 */
public class ByteArrayDigestProvider implements IDigestProvider {

	private LocatorDigestProvider impl;

	public ByteArrayDigestProvider(byte[] bytes) {
		this.impl = new LocatorDigestProvider(new ByteArrayLocator(bytes, ""));
	}

	public byte[] getBytes() {
		// The cast holds because the constructor always installs a ByteArrayLocator.
		return ((ByteArrayLocator) getImpl().getLocator()).getBytes();
	}

	@Override
	public IDigest getDigest(String digestAlgorithmName)
			throws NoSuchAlgorithmException, IOException {
		return getImpl().getDigest(digestAlgorithmName);
	}

	public LocatorDigestProvider getImpl() {
		return impl;
	}

}
