/*
 * Wraps another transmitter so that each command is turned into a secure messaging APDU before it
 * is sent, and each reply is checked and unwrapped afterwards. transmit runs encodeRequest, the
 * inner transmitter and decodeResponse in that order under the object's lock. The three steps
 * share the send sequence counter, which goes up once for the command and once for the reply. The
 * counter is passed to the factory for both the cipher and the MAC. setAlgorithmFactory must be
 * called before the first transmit, because the counter's length and all keys come from the
 * factory.
 */
package de.obvara.security.smartcard.iso.sm;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.dataobject.SecureMessageResponse;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * A transmitter protecting every command with secure messaging (ISO 7816-4): the data is
 * encrypted (DO 87/85), Le is sent in DO 97 and a MAC (DO 8E) covers the header and the data
 * objects; responses are checked and decrypted. The send sequence counter is increased for
 * each command and each response.
 */
public class SecureMessagingSender implements ICardTransmitter {

	private final ICardTransmitter cardTransmitter;

	/**
	 * Must be set before the first transmit; incrementSsc, encodeRequest and decodeResponse all
	 * read it.
	 */
	private SecureMessaging.IAlgorithmFactory algorithmFactory;

	/**
	 * How many leading MAC bytes are sent in the MAC object and compared on replies; 8 unless set.
	 */
	private int checksumLength = 8;

	/**
	 * Big-endian send sequence counter, null until the first increment; it is then a zero array of
	 * the cipher block length, so the first command uses the value 1.
	 */
	private byte[] ssc;

	public SecureMessagingSender(ICardTransmitter cardTransmitter) {
		this.cardTransmitter = cardTransmitter;
	}

	private static void write(ByteArrayOutputStream out, byte[] data) {
		out.write(data, 0, data.length);
	}

	/**
	 * Increments the counter first, so the reply's MAC and decryption use the command's counter
	 * plus one; a reply without data is returned as it came, but the counter has still moved.
	 */
	protected ResponseAPDU decodeResponse(ResponseAPDU response) throws CardException {
		incrementSsc();
		if (!response.hasData()) {
			return response;
		}
		try {
			byte[] data = response.getData();
			TlvTemplate template = Iso7816BerElement.parseTemplate(data, 0, data.length);
			TlvElement encrypted = template.getElementTagged(SecureMessageResponse.TAG_ENCRYPTED_DATA);
			if (encrypted == null) {
				encrypted = template.getElementTagged(SecureMessageResponse.TAG_ENCRYPTED_DATA_BER);
			}
			TlvElement plain = template.getElementTagged(SecureMessageResponse.TAG_PLAIN_DATA);
			TlvElement status = template.getElementTagged(SecureMessageResponse.TAG_STATUS);
			TlvElement mac = template.getElementTagged(SecureMessageResponse.TAG_MAC);
			if (mac == null) {
				throw new CardException("secure messaging response without MAC"); //$NON-NLS-1$
			}
			ByteArrayOutputStream macInput = new ByteArrayOutputStream();
			// The MAC input is every received data object except the MAC, re-encoded and in the
			// order received, then padded to the MAC block length.
			for (TlvElement element : template) {
				if (element.getIdentifier() != SecureMessageResponse.TAG_MAC) {
					write(macInput, element.getEncoded());
				}
			}
			byte[] expected = mac(SecureMessaging.pad(macInput.toByteArray(), algorithmFactory.getMacBlockLength()));
			if (!Arrays.equals(expected, mac.getValue())) {
				throw new CardException("secure messaging response MAC invalid"); //$NON-NLS-1$
			}
			byte[] result = new byte[0];
			if (encrypted != null) {
				byte[] value = encrypted.getValue();
				// A TAG_ENCRYPTED_DATA value starts with one indicator byte that is skipped before
				// decryption; the BER variant carries the cryptogram alone.
				int offset = encrypted.getIdentifier() == SecureMessageResponse.TAG_ENCRYPTED_DATA ? 1 : 0;
				Cipher cipher = algorithmFactory.createCipher(Cipher.DECRYPT_MODE, ssc);
				result = SecureMessaging.unpad(cipher.doFinal(value, offset, value.length - offset));
			} else if (plain != null) {
				result = plain.getValue();
			}
			int sw1 = response.getSw1();
			int sw2 = response.getSw2();
			// The status word inside the protected reply replaces the outer one only when it has
			// at least two bytes.
			if (status != null && status.getLength() >= 2) {
				sw1 = status.getValueAt(0) & 0xff;
				sw2 = status.getValueAt(1) & 0xff;
			}
			return new ResponseAPDU(result, sw1, sw2);
		} catch (IOException | GeneralSecurityException e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	/**
	 * Increments the counter before encrypting, so command data is encrypted with the odd counter
	 * values (1, 3, 5, …) and replies use the even ones.
	 */
	protected RequestAPDU encodeRequest(RequestAPDU request) throws CardException {
		incrementSsc();
		try {
			int blockLength = algorithmFactory.getCipherBlockLength();
			// Sets the class bits 0x0C that mark a secure messaging command; the same CLA goes
			// into the MAC header and the sent APDU.
			int cla = request.getCla() | 0x0C;
			ByteArrayOutputStream dataObjects = new ByteArrayOutputStream();
			byte[] data = request.getData();
			if (data != null && data.length > 0) {
				Cipher cipher = algorithmFactory.createCipher(Cipher.ENCRYPT_MODE, ssc);
				byte[] cryptogram = cipher.doFinal(SecureMessaging.pad(data, blockLength));
				// An even INS gets TAG_ENCRYPTED_DATA with a leading 01 indicator byte; an odd INS
				// gets the BER tag with the bare cryptogram.
				if ((request.getIns() & 0x01) == 0) {
					byte[] value = new byte[cryptogram.length + 1];
					value[0] = 0x01;
					System.arraycopy(cryptogram, 0, value, 1, cryptogram.length);
					write(dataObjects, new Iso7816BerElement(SecureMessageResponse.TAG_ENCRYPTED_DATA, value).getEncoded());
				} else {
					write(dataObjects, new Iso7816BerElement(SecureMessageResponse.TAG_ENCRYPTED_DATA_BER, cryptogram).getEncoded());
				}
			}
			if (request.getLe() >= 0) {
				int le = request.getLe();
				// Le goes into DO 97 as two bytes when it is above 256, or when it is 0 on an
				// extended APDU. For example, Le 512 gives 02 00, while Le 256 fits one byte and
				// becomes 00.
				byte[] leBytes = le > 256 || (le == 0 && request.isExtendedApdu())
						? new byte[] { (byte) (le >> 8), (byte) le }
						: new byte[] { (byte) le };
				write(dataObjects, new Iso7816BerElement(0x97, leBytes).getEncoded());
			}
			// For chained requests the MAC header carries bit 0x10 in CLA.
			byte[] header = new byte[] { (byte) (request.isChainedRequest() ? cla | 0x10 : cla),
					(byte) request.getIns(), (byte) request.getP1(), (byte) request.getP2() };
			// MAC over the padded header and the padded data objects (if any)
			ByteArrayOutputStream macInput = new ByteArrayOutputStream();
			// The header is padded on its own, so the data objects start on a fresh block in the
			// MAC input.
			write(macInput, SecureMessaging.pad(header, blockLength));
			if (dataObjects.size() > 0) {
				write(macInput, SecureMessaging.pad(dataObjects.toByteArray(), algorithmFactory.getMacBlockLength()));
			}
			byte[] mac = mac(macInput.toByteArray());
			// The MAC object is appended last, after the data and Le objects it covers.
			write(dataObjects, new Iso7816BerElement(SecureMessageResponse.TAG_MAC, mac).getEncoded());
			byte[] protectedData = dataObjects.toByteArray();
			// The protected APDU asks for Le 0 (the whole reply) and becomes extended when the
			// wrapped data exceeds 255 bytes.
			RequestAPDU result = new RequestAPDU(cla, request.getIns(), request.getP1(), request.getP2(),
					protectedData, 0, request.isExtendedApdu() || protectedData.length > 255);
			result.setChainedRequest(request.isChainedRequest());
			return result;
		} catch (GeneralSecurityException e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	public SecureMessaging.IAlgorithmFactory getAlgorithmFactory() {
		return algorithmFactory;
	}

	@Override
	public ICardConnection getCardConnection() {
		return cardTransmitter.getCardConnection();
	}

	/**
	 * The transmitter this one sends through.
	 */
	public ICardTransmitter getCardTransmitter() {
		return cardTransmitter;
	}

	public int getChecksumLength() {
		return checksumLength;
	}

	/**
	 * Adds one with carry from the last byte. For example, …00 FF becomes …01 00; all FF bytes
	 * wrap to all zeros.
	 */
	private void incrementSsc() {
		if (ssc == null) {
			ssc = new byte[algorithmFactory.getCipherBlockLength()];
		}
		for (int i = ssc.length - 1; i >= 0; i--) {
			ssc[i]++;
			if (ssc[i] != 0) {
				break;
			}
		}
	}

	/**
	 * The checksum over the send sequence counter and the (already padded) input.
	 */
	private byte[] mac(byte[] input) throws GeneralSecurityException {
		Mac mac = algorithmFactory.createMac(ssc);
		mac.update(input);
		// Keeps the first checksumLength bytes; a length above the MAC output is filled with zeros
		// by Arrays.copyOf.
		return Arrays.copyOf(mac.doFinal(), checksumLength);
	}

	public void setAlgorithmFactory(SecureMessaging.IAlgorithmFactory algorithmFactory) {
		this.algorithmFactory = algorithmFactory;
	}

	public void setChecksumLength(int checksumLength) {
		this.checksumLength = checksumLength;
	}

	/**
	 * Synchronized so that no other command can move the counter between this command and its
	 * reply.
	 */
	@Override
	public synchronized ResponseAPDU transmit(RequestAPDU request) throws CardException {
		RequestAPDU protectedRequest = encodeRequest(request);
		return decodeResponse(cardTransmitter.transmit(protectedRequest));
	}
}
