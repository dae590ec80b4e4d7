package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import javax.annotation.PostConstruct;

public class QSignApp extends AbstractSignApp implements IQSignApplication {

	private static final ILogger Log = PACKAGE.Log;

	@Override
	protected void basicResetSecurityStateCard() {
		try {
			getFileSystem().selectRoot(false);
			if (getApplicationPath() != null) {
				getFileSystem().selectDf(getApplicationPath(), false);
			}
		} catch (CardApplicationException ce) {
			Log.log(Level.WARN, "failed to reset security state (" //$NON-NLS-1$
					+ ce.getMessage() + ")"); //$NON-NLS-1$
		}
	}

	/**
	 * This method performs the service operation <code>sign</code> without any
	 * verification of card holder PIN.
	 * 
	 * @param message
	 *            The message to sign. Can be binary data, binary data with
	 *            associated meta data (in a TLV container) or a fully
	 *            prepared hash value of the message (in a DigestInfo).
	 * 
	 * @return The signature in ASN.1 DER encoding (ECDSA-Sig-Value).
	 * @throws CardApplicationException
	 */
	@Override
	protected byte[] basicSign(byte[] message) throws CardApplicationException {
		// The message is turned into a digest first, because only its hash value is uploaded to
		// the card.
		IDigest digest = parseDigest(message);

		// Set the algorithm and key ref
		cmdMseSetComponentKeyRefAlgoRef(
				0xB6,
				getCardHolderCertificate().getPrivateKeyInfo().getReference(),
				getDigestAlgoRef(digest.getAlgorithmName()));
		// send the hash value to the card
		cmdPsoHashUpload(digest.getBytes());

		// The card returns the raw signature value, which EcdsaTools then wraps into a DER
		// ECDSA-Sig-Value using the public key of the holder certificate.
		byte[] signatureBytes = cmdPsoComputeDigitalSignature(null).getData();

		return EcdsaTools.encodeDerSigValue(signatureBytes,
				getCardHolderCertificate().getPublicKey());
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	/**
	 * Maps a digest name to the algorithm reference used in the MSE set command. An unknown name
	 * yields -1 and is passed on unchanged.
	 */
	protected int getDigestAlgoRef(String digestAlgoName) {
		if ("SHA1".equals(digestAlgoName)) {
			return 20;
		}
		if ("SHA224".equals(digestAlgoName)) {
			return 52;
		}
		if ("SHA256".equals(digestAlgoName)) {
			return 68;
		}
		return -1;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// Set after super.initialize() so that the value of one is not overwritten by the base
		// initialization.
		setRestrictionCount(1);
	}

}
