package de.obvara.security.app.validation;

import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * A provider for "digests" for algorithms. The idea is to abstract from the
 * current storage location of the (original) data and to allow concurrent
 * validations.
 * 
 */
public interface IDigestProvider {

	/**
	 * Return an {@link IDigest} instance for the {@code digestAlgorithmName}
	 * requested.
	 * 
	 * @param digestAlgorithmName
	 * @return An {@link IDigest} instance.
	 * @throws NoSuchAlgorithmException
	 *             If the algorithm name is not known.
	 * @throws IOException
	 *             If the data can not be retrieved for some reason.
	 */
	public IDigest getDigest(String digestAlgorithmName)
			throws NoSuchAlgorithmException, IOException;

}
