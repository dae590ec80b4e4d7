/*
 * Signs with an ECDSA key on the Thales device using NONEwithECDSA, so the Signature does no
 * hashing of its own. The input goes through DigestTools.decode, and the bytes of the result are
 * signed as they are.
 */
package de.obvara.security.device.thales.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.thales.device.ThalesDevice;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

public class ECDSAThalesSigner extends CommonThalesSigner {

	private static final IMessageBundle Msg = PACKAGE.Messages;


	public ECDSAThalesSigner(ThalesDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device, certificate);
	}

	protected byte[] basicSign(byte[] data) throws SecurityApplicationException {
		try {		
		    // decode may throw IOException, which the catch below turns into a
		    // SecurityApplicationException along with any signing error.
		    byte[] dataGemPlus = DigestTools.decode(data).getBytes();
			signature.update(dataGemPlus);
			// sign resets the Signature to its state after initSign, so the same object serves the
			// next call without a new authentication.
			return signature.sign();			
		} catch (SignatureException | IOException e) {
			throw new SecurityApplicationException(Msg.getString("ECDSAThalesSigner.ExUnexpected"), e);
		}
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	public String getEncryptionAlgorithmName() {
		return "ECDSA";
	}

	@Override
	protected void init(PrivateKey privateKey, String providerName)
			throws SecurityApplicationException {
		try {
			// Fails here if the named provider has no NONEwithECDSA or rejects the key; both cases
			// become the wrong-algorithm error.
			signature = Signature.getInstance("NONEwithECDSA", providerName);
			signature.initSign(privateKey);
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException(
					Msg.getString("ECDSAThalesSigner.ErrorWrongAlgorithm"), e);
		}
	}
}
