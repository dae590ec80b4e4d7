package de.obvara.security.app.validation;

import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * An {@link IDigestProvider} on the basis of an arbitrary source external to
 * the signer (prerequisite is support by the signer! Some signers take the
 * document on hand, others require the digest a priori).
 * 
 * 
 */
public class LocatorDigestProvider extends CommonDigestProvider {

	/**
	 * Source of the data to digest; it is read again for each new algorithm.
	 */
	private ILocator locator;

	public LocatorDigestProvider(ILocator locator) {
		this.locator = locator;
	}

	/**
	 * This is the basic algorithm to compute a digest for the requested
	 * algorithm. Once computed the value is stored for further use.
	 */
	@Override
	protected IDigest basicDigest(String digestAlgorithmName)
			throws NoSuchAlgorithmException, IOException {
		// Fails with NoSuchAlgorithmException before any stream is opened.
		IDigester digester = DigestTools.createDigester(digestAlgorithmName);
		InputStream is = null;
		try {
			is = getLocator().getInputStream();
			return DigestTools.digest(digester, is);
		} finally {
			// Closed even on failure; the digest is computed from a single full read of the
			// stream.
			StreamTools.close(is);
		}
	}

	/**
	 * Exposed so ByteArrayDigestProvider can get back to its bytes.
	 */
	public ILocator getLocator() {
		return locator;
	}

}
