/*
 * Qualified signature application whose PIN verification and signing run through a secure
 * messaging transmitter. Authentication preparation creates the transmitter once and installs it
 * as the card transmitter. Resetting the security state stops the transmitter and drops it, so the
 * next preparation creates a new one. The signing and verify methods use the field directly, so
 * they depend on preparation having run first.
 */
package de.obvara.security.smartcard.product.telesec.v10;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.tcos.Tcos3SecureMessaging;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessage;

import java.io.IOException;

import javax.annotation.PostConstruct;

public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * The field is null until the first preparation and again after each reset.
	 */
	private Tcos3SecureMessaging smTransmitter;

	@Override
	protected void basicAuthenticatePrepare() throws CardApplicationException {
		super.basicAuthenticatePrepare();
		if (smTransmitter == null) {
			smTransmitter = Tcos3SecureMessaging.create(getCardConnection());
			// The disable-SPE setting is copied only when the transmitter is created.
			smTransmitter.setDisableSPE(isDisableSPE());
		}
		// The transmitter is reinstalled on every preparation, even when an existing one is
		// reused.
		setCardTransmitter(smTransmitter);
	}

	@Override
	protected void basicResetSecurityStateCard() {
		if (smTransmitter != null) {
			try {
				smTransmitter.stopSecureMessaging();
			} catch (CardApplicationException e) {
				// ignore errors when stopping secure messaging
			}
			smTransmitter = null;
		}
	}

	@Override
	protected byte[] basicSign(byte[] in) throws CardApplicationException {
		// The input is parsed as a digest, and the digest's encoded form is sent to the card, not
		// the raw input.
		IDigest digestLey = parseDigest(in);
		cmdMseSetComponentKeyRefAlgoRef(182,
				getCardHolderCertificate().getPrivateKeyInfo().getReference(),
				2);
		// disable encryption of message data for the signature command
		smTransmitter.setEncryptMessageData(false);
		// This is the expected signature length in bytes, for example 2048 / 8 = 256.
		int len = getCardHolderCertificate().getKeyBitSize() / 8;
		byte[] sig;
		try {
			sig = cmdPsoComputeDigitalSignature(digestLey.getEncoded(), len)
					.getData();
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
		// re-enable encryption of message data
		smTransmitter.setEncryptMessageData(true);
		return sig;
	}

	@Override
	protected ResponseAPDU cmdVerify(IPinInfo pinInfo, Secret pin)
			throws CardApplicationException {
		// A verify with a supplied PIN runs under secure messaging with the message data
		// encrypted.
		smTransmitter.startSecureMessaging();
		smTransmitter.setEncryptMessageData(true);
		return super.cmdVerify(pinInfo, pin);
	}

	@Override
	protected ResponseAPDU cmdVerifySpe(IPinInfo pinInfo, IMessage message)
			throws CardApplicationException {
		// PIN-pad verification is sent with secure messaging stopped. Secure messaging is then
		// restarted with encryption on for the commands that follow.
		smTransmitter.stopSecureMessaging();
		ResponseAPDU resp = super.cmdVerifySpe(pinInfo, message);
		smTransmitter.startSecureMessaging();
		smTransmitter.setEncryptMessageData(true);
		return resp;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// The restriction count comes from the card product's value for this connection.
		setRestrictionCount(getCardProduct().getQSigRestriction(getCardConnection()));
	}

}
