package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A decryption application: MANAGE SECURITY ENVIRONMENT, then PERFORM SECURITY OPERATION
 * DECIPHER; the card output is decoded as the mechanism says.
 */
public class GenericDecryptApp extends AbstractDecryptApp implements IDecryptApplication {

	@Override
	protected byte[] basicDecrypt(byte[] encryptedData) throws CardApplicationException {
		IMechanism mechanism = detectMechanism();
		if (mechanism == null) {
			throw new CardApplicationException("no mechanism found for " + getEncryptionAlgorithmName()); //$NON-NLS-1$
		}
		// MSE must come before the decipher so the card uses this certificate's key reference.
		cmdMseSetTemplate(mechanism, getCardHolderCertificate().getPrivateKeyInfo().getReference());
		// padding indicator 00: no further indication (RSA)
		byte[] result = cmdPsoDecipher(encryptedData, 0x00, 0).getData();
		// The raw card output is decoded as the mechanism's output encoding says.
		return createPSOOutput(result, mechanism);
	}
}
