/*
 * Computes and caches digests of the data signed by a CMS-based container, one digest per hash
 * algorithm name. getDigest checks the cache first, and on a miss createDataDigest streams the
 * data from the container's signed-data locator through a digester for that algorithm.
 */
package de.obvara.security.app.validation.pkcs7;

import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.security.method.pkcs7.verification.CMSBasedSignatureContainer;
import de.obvara.security.method.pkcs7.verification.NoReferenceDataProvidedException;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

class CMSBasedDigestProvider implements IDigestProvider {

	final private CMSBasedSignatureContainer container;

	/**
	 * Cache keyed by hash algorithm name. It has no locking, and entries live as long as this
	 * provider.
	 */
	final private Map<String, IDigest> digestMap;

	public CMSBasedDigestProvider(CMSBasedSignatureContainer container) {
		super();
		this.container = container;
		this.digestMap = new HashMap<String, IDigest>(5);
	}

	private IDigest createDataDigest(String hashAlgorithmName)
			throws NoSuchAlgorithmException, IOException {
		IDigester digester = DigestTools.createDigester(hashAlgorithmName);
		ILocator locator = getSignedDataLocator();
		// A null locator, or one whose data does not exist, leaves nothing to hash.
		// TimestampTokenContainerValidator catches this exception and validates the entry with a
		// null digest.
		if (locator != null && locator.exists()) {
			InputStream in = null;
			try {
				in = locator.getInputStream();
				return DigestTools.digest(digester, in);
			} finally {
				// Closes the stream whether hashing succeeds or throws.
				StreamTools.close(in);
			}
		} else {
			throw new NoReferenceDataProvidedException();
		}
	}

	@Override
	public IDigest getDigest(String hashAlgorithmName)
			throws NoSuchAlgorithmException, IOException {
		IDigest digest = digestMap.get(hashAlgorithmName);
		if (digest == null) {
			// A failing computation throws before put, so nothing is cached and a later call tries
			// again.
			digest = createDataDigest(hashAlgorithmName);
			digestMap.put(hashAlgorithmName, digest);
		}
		return digest;
	}

	private ILocator getSignedDataLocator() {
		return container.getSignedDataLocator();
	}
}
