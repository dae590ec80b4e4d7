package de.obvara.security.app.validation;

import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * A basic implementation of {@link IDigestProvider}. The different digest calls
 * per algorithm name are cached for that algorithm name.
 * 
 * 
 */
public abstract class CommonDigestProvider implements IDigestProvider {

	/**
	 * Cache from algorithm name to computed digest; it is never cleared, and a HashMap is not
	 * synchronized.
	 */
	private Map<String, IDigest> digestMap = new HashMap<String, IDigest>();

	protected CommonDigestProvider() {
		super();
	}

	protected abstract IDigest basicDigest(String digestAlgorithmName)
			throws NoSuchAlgorithmException, IOException;

	/**
	 * Computes a digest once per algorithm name, then returns the cached one.
	 */
	@Override
	public IDigest getDigest(String digestAlgorithmName)
			throws NoSuchAlgorithmException, IOException {
		IDigest digest = digestMap.get(digestAlgorithmName);
		// A null digest from basicDigest is stored but not treated as cached, so the next call
		// computes it again.
		if (digest == null) {
			digest = basicDigest(digestAlgorithmName);
			digestMap.put(digestAlgorithmName, digest);
		}
		return digest;
	}

}
