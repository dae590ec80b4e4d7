/*
 * Makes the wrapped signer available to JCA by answering service lookups directly in getService. A
 * KeyStore request with any algorithm name yields a service that creates a
 * WrappedSignerKeystoreSpi. A Signature request yields one that creates a
 * WrappedSignerSignatureSpi with a fresh digester for the hash named in the signature algorithm.
 * Every created instance shares the one signer given at construction.
 */
package de.obvara.security.standard.signing.jca;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * A {@link Provider} for {@link WrappedSignerKeystoreSpi} and
 * {@link WrappedSignerSignatureSpi}.
 */
public class WrappedSignerProvider extends Provider {

	private static final String KEYSTORE = "KeyStore";

	private static final String SIGNATURE = "Signature";

	private ISigner digestSigner;

	public WrappedSignerProvider(ISigner digestSigner) {
		// Uses the signer's class name as the provider name.
		this(digestSigner, digestSigner.getClass().getName());
	}

	public WrappedSignerProvider(ISigner digestSigner, String name) {
		super(name, 1.0, "");
		this.digestSigner = digestSigner;
	}

	@Override
	public synchronized Service getService(final String type, final String algorithm) {
		if (KEYSTORE.equals(type)) {
			return new Service(this, KEYSTORE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object arg) {
					return new WrappedSignerKeystoreSpi(digestSigner);
				}
			};
		}
		if (SIGNATURE.equals(type)) {
			// Returns no service when no known hash algorithm can be derived from the signature
			// algorithm name, so this provider reports the algorithm as unsupported.
			DigestAlgorithm hashAlgorithm = DigestAlgorithm.lookupAlgorithm(SignatureAlgorithm.deriveHashAlgorithmName(algorithm));
			if (hashAlgorithm == null) {
				return null;
			}
			return new Service(this, SIGNATURE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object arg) {
					IDigester digester;
					try {
						digester = DigestTools.createDigester(hashAlgorithm.getCanonicalName());
					} catch (NoSuchAlgorithmException e) {
						return null;
					}
					return new WrappedSignerSignatureSpi(digestSigner, digester);
				}
			};
		}
		// Any other service type falls back to the standard Provider lookup.
		return super.getService(type, algorithm);
	}
}
