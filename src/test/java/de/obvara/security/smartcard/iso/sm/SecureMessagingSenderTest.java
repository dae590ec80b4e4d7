/*
 * Exercises SecureMessagingSender against a card-side Card that checks and answers AES secure
 * messaging. Both sides use the same fixed keys and the same key derivation function for ciphers
 * and MACs. Both also count the send sequence counter. The card adds one before checking a command
 * and one more before protecting its answer, so a sender that fails to count both steps will fail
 * its MAC or decryption check. Two rounds check that the counters stay in step, and a third round,
 * with one MAC bit flipped by the card, must be refused with CardException.
 */
package de.obvara.security.smartcard.iso.sm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tr3110.pace.KeyDerivationFunction;
import de.obvara.tr3110.pace.KeyDerivationFunctionAES128;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import org.junit.jupiter.api.Test;

/**
 * Secure messaging after PACE (AES): commands are encrypted and MACed with the send sequence
 * counter, the card's protected answer is checked and decrypted; a forged answer is refused.
 */
class SecureMessagingSenderTest {

	/**
	 * Fixed keys: K_ENC holds bytes 0 to 15 and K_MAC holds A0 to AF. The static block fills them
	 * once, and the card and the sender's factory read the same arrays.
	 */
	private static final byte[] K_ENC = new byte[16];

	private static final byte[] K_MAC = new byte[16];
	static {
		for (int i = 0; i < 16; i++) {
			K_ENC[i] = (byte) i;
			K_MAC[i] = (byte) (0xA0 + i);
		}
	}

	/** The card side of secure messaging, echoing the plain command data. */
	static class Card implements ICardTransmitter {

		final KeyDerivationFunction kdf;

		/**
		 * Only the card touches this counter, adding one for each command and one for each answer.
		 * Over two rounds it takes the values 1, 2, 3, 4.
		 */
		int ssc;

		/**
		 * When set, the last byte of the response MAC is altered, so a correct sender must reject
		 * the answer.
		 */
		boolean forge;

		/**
		 * The decrypted command data from the last command, which the test compares with what was
		 * sent.
		 */
		byte[] received;

		Card(KeyDerivationFunction kdf) {
			this.kdf = kdf;
		}

		/**
		 * The counter as a 16-byte big-endian block, right aligned. For ssc 3, toByteArray gives
		 * {3}, which lands in the last byte with zeros before it.
		 */
		byte[] ssc() {
			byte[] bytes = BigInteger.valueOf(ssc).toByteArray();
			byte[] result = new byte[16];
			System.arraycopy(bytes, 0, result, 16 - bytes.length, bytes.length);
			return result;
		}

		/**
		 * MAC over the input padded to 16 bytes under the current counter, cut to 8 bytes to match
		 * the sender's checksum length.
		 */
		byte[] mac(byte[] input) throws GeneralSecurityException {
			Mac mac = kdf.createMac(ssc(), K_MAC);
			return Arrays.copyOf(mac.doFinal(SecureMessaging.pad(input, 16)), 8);
		}

		@Override
		public ICardConnection getCardConnection() {
			return null;
		}

		/**
		 * Checks the command first: the secure messaging bits in CLA, then the MAC over the padded
		 * header followed by the padded DO87 and DO97, compared with DO8E. Then it decrypts the
		 * cryptogram, leaving out its first byte, which is the padding indicator. The answer
		 * echoes that data, encrypted under the next counter value, in DO87, followed by status
		 * 9000 in DO99 and a MAC over both in DO8E.
		 */
		@Override
		public ResponseAPDU transmit(RequestAPDU request) throws CardException {
			try {
				ssc++;
				assertEquals(0x0C, request.getCla() & 0x0C);
				byte[] data = request.getData();
				TlvTemplate dos = Iso7816BerElement.parseTemplate(data, 0, data.length);
				byte[] do87 = dos.getElementTagged(0x87).getEncoded();
				byte[] do97 = dos.getElementTagged(0x97).getEncoded();
				ByteArrayOutputStream macInput = new ByteArrayOutputStream();
				macInput.write(SecureMessaging.pad(new byte[] { (byte) request.getCla(), (byte) request.getIns(),
						(byte) request.getP1(), (byte) request.getP2() }, 16));
				macInput.write(SecureMessaging.pad(concat(do87, do97), 16));
				Mac mac = kdf.createMac(ssc(), K_MAC);
				assertArrayEquals(Arrays.copyOf(mac.doFinal(macInput.toByteArray()), 8),
						dos.getElementTagged(0x8E).getValue());
				byte[] cryptogram = dos.getElementTagged(0x87).getValue();
				received = SecureMessaging.unpad(kdf.createCipher(Cipher.DECRYPT_MODE, ssc(), K_ENC)
						.doFinal(cryptogram, 1, cryptogram.length - 1));
				// The answer is protected under the counter value after the command's. A sender
				// that reuses the command's value fails to check or decrypt it.
				ssc++;
				byte[] encrypted = kdf.createCipher(Cipher.ENCRYPT_MODE, ssc(), K_ENC)
						.doFinal(SecureMessaging.pad(received, 16));
				byte[] value = new byte[encrypted.length + 1];
				// Indicator byte 01 before the cryptogram, as ISO 7816-4 uses for padded content.
				value[0] = 0x01;
				System.arraycopy(encrypted, 0, value, 1, encrypted.length);
				byte[] r87 = new Iso7816BerElement(0x87, value).getEncoded();
				byte[] r99 = new Iso7816BerElement(0x99, new byte[] { (byte) 0x90, 0x00 }).getEncoded();
				byte[] r8e = new Iso7816BerElement(0x8E, mac(concat(r87, r99))).getEncoded();
				if (forge) {
					// Flips the lowest bit of the MAC's last byte and leaves the rest of the
					// answer unchanged.
					r8e[r8e.length - 1] ^= 1;
				}
				return new ResponseAPDU(concat(concat(r87, r99), r8e), 0x90, 0x00);
			} catch (Exception e) {
				throw new CardException(e.getMessage(), e);
			}
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * The factory hands the sender the same fixed keys as the card. A checksum length of 8 matches
	 * the card's truncated MACs.
	 */
	private static SecureMessagingSender sender(Card card, KeyDerivationFunction kdf) {
		SecureMessagingSender sender = new SecureMessagingSender(card);
		sender.setAlgorithmFactory(new SecureMessaging.IAlgorithmFactory() {
			@Override
			public Cipher createCipher(int mode, byte[] keySsc) throws GeneralSecurityException {
				return kdf.createCipher(mode, keySsc, K_ENC);
			}

			@Override
			public Mac createMac(byte[] data) throws GeneralSecurityException {
				return kdf.createMac(data, K_MAC);
			}

			@Override
			public int getCipherBlockLength() {
				return kdf.getCipherBlockLength();
			}

			@Override
			public int getMacBlockLength() {
				return kdf.getMacBlockLength();
			}
		});
		sender.setChecksumLength(8);
		return sender;
	}

	@Test
	void protectedCommandAndAnswer() throws Exception {
		KeyDerivationFunction kdf = new KeyDerivationFunctionAES128();
		Card card = new Card(kdf);
		SecureMessagingSender sender = sender(card, kdf);
		byte[] data = "hash to sign".getBytes("US-ASCII");
		// Two rounds confirm that both counters advance in step and do not only match on the first
		// command.
		for (int i = 0; i < 2; i++) {
			ResponseAPDU response = sender.transmit(new RequestAPDU(0x00, 0x2A, 0x9E, 0x9A, data, 0, false));
			assertArrayEquals(data, card.received);
			assertArrayEquals(data, response.getData());
			assertEquals(0x9000, response.getSw());
		}
		// The third round sends a valid command, but the MAC on the answer no longer matches, so
		// transmit must throw.
		card.forge = true;
		assertThrows(CardException.class,
				() -> sender.transmit(new RequestAPDU(0x00, 0x2A, 0x9E, 0x9A, data, 0, false)));
	}
}
