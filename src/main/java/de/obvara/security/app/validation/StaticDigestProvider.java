/*
 * Wraps one fixed digest and returns it only when the requested algorithm identifier equals that
 * digest's algorithm name exactly; any other request gets null.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class StaticDigestProvider implements IDigestProvider {

	private IDigest digest;

	public StaticDigestProvider(IDigest digest) {
		super();
		this.digest = digest;
	}

	public IDigest getDigest() {
		return digest;
	}

	@Override
	public IDigest getDigest(String oidDigestAlg)
			throws NoSuchAlgorithmException, IOException {
		if (!oidDigestAlg.equals(getDigest().getAlgorithmName())) {
			return null;
		}
		return getDigest();
	}

}
