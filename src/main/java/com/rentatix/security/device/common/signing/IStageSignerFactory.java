package com.rentatix.security.device.common.signing;

import de.obvara.tools.factory.IFactory;

import java.util.Collection;

/**
 * A factory of digest signers (devices, remote signing services) the stage offers for signing.
 */
public interface IStageSignerFactory extends IFactory<Object> {

	/**
	 * The hash algorithms the signers accept.
	 */
	public Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * <code>true</code> if the signers create plain PKCS#1 signatures of a digest.
	 */
	public boolean supportsPkcs1();
}
