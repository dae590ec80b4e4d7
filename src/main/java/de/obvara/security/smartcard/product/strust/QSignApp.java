package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;

import javax.annotation.PostConstruct;

/**
 * The card application providing smartcard specific computations for a S-Trust
 * card. It implements the IQSignApplication interface and adds the basicSign
 * functionality.
 * 
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Sign pre digested data according to the defined signature specifications. Supported
	 * specifications are "SHA1", "RIPEMD160" and "SHA256".
	 * 
	 * @param inData
	 * @return
	 * @throws CardApplicationException
	 */
	@Override
	protected byte[] basicSign(byte[] inData) throws CardApplicationException {
		// The input carries the digest and its algorithm; the algorithm name picks both the digest
		// reference and the signature reference.
		IDigest digest = parseDigest(inData);
		int algoRef = getDigestAlgoRef(digest.getAlgorithmName());
		try {
			// The digest algorithm is set before the hash upload so the card accepts the hash for
			// that algorithm.
			cmdMseSetComponentAlgoRef(0xAA, algoRef);
		} catch (CardStatusCodeException e) {
			// SW 6A80 in reply to the SHA256 reference 0x40 is turned into a readable "SHA256 not
			// supported" message; any other status is rethrown unchanged.
			if ((algoRef == 0x40) && (e.getSw1() == 0x6a) && (e.getSw2() == 0x80)) {
				String msg = Msg.getString("QSignApp.errorSHA256NotSupported");
				throw new CardApplicationException(msg);
			} else {
				throw e;
			}
		}

		cmdPsoHashUpload(digest.getBytes());
		// Key and signature algorithm are set only after the hash upload and just before the
		// signature is computed.
		cmdMseSetComponentKeyRefAlgoRef(0xB6,
				getCardHolderCertificate().getPrivateKeyInfo().getReference(),
				getSignatureAlgoRef(digest.getAlgorithmName()));

		return cmdPsoComputeDigitalSignature(null).getData();
	}

	/**
	 * The type of card application to be created. In this case every smart card card will
	 * be a card providing a signature generation application.
	 * 
	 */
	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	/**
	 * Get digest algo identifier for CA specific digest algo values.
	 * 
	 * @param digestAlgoHint
	 *            hint that identifies the digest algorithm
	 * @return the CA specific digest algo reference
	 * @throws CardApplicationException
	 */
	public int getDigestAlgoRef(String digestAlgoHint) throws CardApplicationException {
		if ("SHA1".equals(digestAlgoHint)) {
			return 0x10;
		}
		if ("RIPEMD160".equals(digestAlgoHint)) {
			return 0x20;
		}
		if ("SHA256".equals(digestAlgoHint)) {
			return 0x40;
		}
		// Only SHA1, RIPEMD160 and SHA256 are accepted; any other name fails here, before any
		// command is sent to the card.
		throw new CardApplicationException("Unsupported digest algorithm");

	}

	/**
	 * Get the signature algorithm identifier for local signature algo values.
	 * 
	 * @param signatureAlgoHint
	 * @return
	 */
	public int getSignatureAlgoRef(String signatureAlgoHint) {
		if ("SHA1".equals(signatureAlgoHint)) {
			return 0x12;
		}
		if ("SHA256".equals(signatureAlgoHint)) {
			return 0x42;
		}
		if ("RIPEMD160".equals(signatureAlgoHint)) {
			return 0x21;
		}
		// Unknown names return -1 instead of throwing; basicSign never reaches this, because
		// getDigestAlgoRef has already rejected them.
		return -1;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// Runs after the superclass setup; the restriction value from the card product becomes the
		// restriction count of this signing app.
		setRestrictionCount(getCardProduct().getQSigRestriction(getCardConnection()));
	}

}
