/*
 * Signs with an RSA key on the Thales device using NONEwithRSA, where the Signature does no
 * hashing and pads and signs the caller's bytes as passed in.
 */
package de.obvara.security.device.thales.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.thales.device.ThalesDevice;
import de.obvara.tools.message.IMessageBundle;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

public class RSAThalesSigner extends CommonThalesSigner {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public RSAThalesSigner(ThalesDevice device, IX509PublicKeyCertificate certificate) {
		super(device, certificate);
	}

	protected byte[] basicSign(byte[] data) throws SecurityApplicationException {
		try {
			// Unlike the ECDSA signer, the input reaches the Signature unchanged, with no decoding
			// step.
			signature.update(data);
			// sign leaves the Signature ready for the next update, so repeated calls reuse it.
			return signature.sign();
		} catch (SignatureException e) {
			throw new SecurityApplicationException(Msg.getString("RSAThalesSigner.ExUnexpected"), e);
		}
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	@Override
	protected void init(PrivateKey privateKey, String providerName)
			throws SecurityApplicationException {
		try {
			// A provider lacking this algorithm, or a key it rejects, raises
			// GeneralSecurityException, which is rewrapped below.
			signature = Signature.getInstance("NONEwithRSA", providerName);
			signature.initSign(privateKey);
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException(
					Msg.getString("RSAThalesSigner.ErrorWrongAlgorithm"), e);
		}
	}
}
