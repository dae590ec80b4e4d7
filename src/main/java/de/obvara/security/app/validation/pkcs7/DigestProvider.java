/*
 * Supplies digests of the data signed by a PKCS#7 container, computed once per hash algorithm name
 * and then cached. createDataDigest prefers the container's embedded signed content and hashes it
 * in memory. Only when there is none does it stream the data from the container's locator. When
 * neither is present it throws NoReferenceDataProvidedException, which
 * Pkcs7SignatureContainerValidator catches so it can validate the entry without a reference
 * digest.
 */
package de.obvara.security.app.validation.pkcs7;

import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.security.method.pkcs7.verification.NoReferenceDataProvidedException;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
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

class DigestProvider implements IDigestProvider {

	final private PKCS7SignatureContainer container;

	/**
	 * Cache keyed by hash algorithm name. It has no locking, and entries live as long as this
	 * provider.
	 */
	final private Map<String, IDigest> digestMap;

	public DigestProvider(PKCS7SignatureContainer container) {
		super();
		this.container = container;
		this.digestMap = new HashMap<String, IDigest>(5);
	}

	private IDigest createDataDigest(String hashAlgorithmName)
			throws NoSuchAlgorithmException, IOException,
			NoReferenceDataProvidedException {
		IDigester digester = DigestTools.createDigester(hashAlgorithmName);

		byte[] cmsData = getSignedContent();
		// Embedded content wins: when both content and a locator exist, the locator is never read.
		if (cmsData != null) {
			return digester.digest(cmsData);
		} else {
			ILocator locator = getSignedDataLocator();
			// Without embedded content, a missing locator or absent data means there is nothing to
			// hash.
			if (locator != null && locator.exists()) {
				InputStream in = null;
				try {
					in = locator.getInputStream();
					return DigestTools.digest(digester, in);
				} finally {
					StreamTools.close(in);
				}
			} else {
				throw new NoReferenceDataProvidedException();
			}
		}
	}

	/**
	 * A digest for the signed data according to
	 * <code>hashAlgorithmName</code>.
	 * 
	 * @param hashAlgorithmName
	 * @return An IDigest for the signed data
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws NoReferenceDataProvidedException
	 */
	@Override
	public IDigest getDigest(String hashAlgorithmName)
			throws NoSuchAlgorithmException, IOException,
			NoReferenceDataProvidedException {
		IDigest digest = digestMap.get(hashAlgorithmName);
		// Example: two signers both using SHA-256 share one cached digest, so the data is hashed
		// once. A third signer using SHA-1 causes a second pass. A failed computation throws
		// before put, so it is retried on the next call.
		if (digest == null) {
			digest = createDataDigest(hashAlgorithmName);
			digestMap.put(hashAlgorithmName, digest);
		}
		return digest;
	}

	private byte[] getSignedContent() {
		return container.getSignedContent();
	}

	private ILocator getSignedDataLocator() {
		return container.getSignedDataLocator();
	}
}
