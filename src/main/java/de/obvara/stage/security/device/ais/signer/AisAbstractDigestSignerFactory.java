/*
 * Base for signer factories that report the digest algorithm list of AisOnDemandSigner and no
 * PKCS#1 support; subclasses decide how the signer is created.
 */
package de.obvara.stage.security.device.ais.signer;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.device.ais.signer.AisOnDemandSigner;

import java.util.Collection;

public abstract class AisAbstractDigestSignerFactory extends CommonStageSignerFactory {

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return AisOnDemandSigner.SUPPORTED_DIGEST_ALGORITHMS;
	}

	public boolean supportsPkcs1() {
		return false;
	}


}
