/*
 * Fills in the parameter hooks of CommonCryptHandler for algorithms that need explicit parameters.
 * On encryption it creates parameters with an AlgorithmParameterGenerator and stores them in ASN.1
 * encoding; on decryption it rebuilds them from those bytes, all through the algorithm named by
 * getParameterAlgorithm and the handler's provider.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.device.IDevice;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public abstract class CommonParameterizedCryptHandler extends
		CommonCryptHandler {

	protected CommonParameterizedCryptHandler(IDevice device)
			throws ObjectCreationException {
		super(device);
	}

	@Override
	protected AlgorithmParameters decodeAlgorithmParameters(byte[] encoded)
			throws GeneralSecurityException, IOException {
		AlgorithmParameters params = AlgorithmParameters.getInstance(
				getParameterAlgorithm(), getProvider());
		// The ASN.1 format must match the one used in encodeAlgorithmParameters, or decoding the
		// stored bytes fails.
		params.init(encoded, "ASN.1");
		return params;
	}

	@Override
	protected byte[] encodeAlgorithmParameters(AlgorithmParameters params)
			throws GeneralSecurityException, IOException {
		return params.getEncoded("ASN.1");
	}

	@Override
	protected AlgorithmParameters generateAlgorithmParameters(Cipher cipher)
			throws GeneralSecurityException {
		AlgorithmParameterGenerator gen = AlgorithmParameterGenerator
				.getInstance(getParameterAlgorithm(), getProvider());
		// The generator is sized by the cipher block size; for a cipher with 16-byte blocks the
		// size passed is 16.
		gen.init(cipher.getBlockSize());
		return gen.generateParameters();
	}

	protected abstract String getParameterAlgorithm();

}
