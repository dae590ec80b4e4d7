// Stand-in for a smartcard in a reader: a PKCS#15 signature card answering SELECT, READ BINARY, VERIFY, MSE SET and PSO COMPUTE DIGITAL SIGNATURE and DECIPHER with a real RSA key.
package standin.card;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.util.encoders.Hex;

import standin.TestPki;

/**
 * A reader holding one PKCS#15 card: MF 3F00, DF.CIA 5015 (AID A000000063504B43532D3135) with
 * EF.ODF 5031, EF.TokenInfo 5032, AODF 4401, PrKDF 4402, CDF 4403 and the certificate 4301. The
 * card's PIN (reference 0x81) guards the signing key (reference 0x84); wrong PINs count down a
 * retry counter of 3.
 */
public class StandinCardTerminal extends CardTerminal {

	public static final byte[] ATR_BYTES = Hex.decode("3B8880014F425653544E4400");

	public static final int PIN_REFERENCE = 0x81;

	public static final int KEY_REFERENCE = 0x84;

	private static final String AID = "A000000063504B43532D3135";

	private final Map<String, byte[]> files = new HashMap<>();

	private final KeyPair keyPair;

	private final byte[] pin;

	private int retries = 3;

	private boolean verified;

	private String current = "3F00";

	private final StandinCard card = new StandinCard();

	/**
	 * The card set up by system properties, for <code>-Dcardsystem.terminals=standin.card.StandinCardTerminal</code>:
	 * <code>standin.card.keystore</code> a PKCS#12 file whose first key entry is the card's key and
	 * certificate (password <code>standin.card.password</code>, else the PIN), <code>standin.card.pin</code>
	 * the PIN (default 123456); without a keystore a fresh key with a certificate of a test CA.
	 */
	public StandinCardTerminal() throws GeneralSecurityException, IOException {
		this(configuredEntry(), System.getProperty("standin.card.pin", "123456"));
	}

	private StandinCardTerminal(KeyStore.PrivateKeyEntry entry, String pin)
			throws CertificateEncodingException, IOException {
		this(new KeyPair(entry.getCertificate().getPublicKey(), entry.getPrivateKey()),
				(X509Certificate) entry.getCertificate(), pin);
	}

	private static KeyStore.PrivateKeyEntry configuredEntry() throws GeneralSecurityException, IOException {
		String file = System.getProperty("standin.card.keystore");
		if (file == null) {
			KeyPair caKeys = TestPki.generateKeyPair();
			X509Certificate ca = TestPki.createCa("Stand-in Card CA", caKeys);
			KeyPair keyPair = TestPki.generateKeyPair();
			X509Certificate certificate = TestPki.issue(ca, caKeys.getPrivate(), "Stand-in Card Holder",
					keyPair.getPublic(), null, null, null);
			return new KeyStore.PrivateKeyEntry(keyPair.getPrivate(), new X509Certificate[] { certificate, ca });
		}
		char[] password = System.getProperty("standin.card.password", System.getProperty("standin.card.pin", "123456"))
				.toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			keyStore.load(in, password);
		}
		for (String alias : Collections.list(keyStore.aliases())) {
			if (keyStore.isKeyEntry(alias)) {
				return (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(password));
			}
		}
		throw new GeneralSecurityException("no key in " + file);
	}

	public StandinCardTerminal(KeyPair keyPair, X509Certificate certificate, String pin)
			throws CertificateEncodingException, IOException {
		this.keyPair = keyPair;
		this.pin = pin.getBytes(StandardCharsets.US_ASCII);
		files.put("3F00", null);
		files.put("3F005015", null);
		files.put("3F0050155032", seq(new ASN1Integer(0), new DEROctetString(Hex.decode("0102030405060708")),
				new DERUTF8String("standin"), new DERTaggedObject(false, 0, new DERUTF8String("Stand-in card")),
				new DERBitString(new byte[] { 0 }, 0)).getEncoded());
		files.put("3F0050155031", concat(odf(0, "3F0050154402"), odf(4, "3F0050154403"), odf(8, "3F0050154401")));
		// AODF: PIN object, ASCII numeric, 4..8 digits, reference 0x81
		files.put("3F0050154401", seq(seq(new DERUTF8String("PIN"), new DERBitString(new byte[] { 0 }, 0)),
				seq(new DEROctetString(new byte[] { 1 })),
				new DERTaggedObject(true, 1, seq(new DERBitString(new byte[] { 0 }, 0), new ASN1Enumerated(1),
						new ASN1Integer(4), new ASN1Integer(8), new ASN1Integer(8),
						new DERTaggedObject(false, 0, new ASN1Integer(PIN_REFERENCE)),
						path("3F005015")))).getEncoded());
		// PrKDF: RSA key 45 01, usage sign, reference 0x84, guarded by the PIN (auth id 01)
		int bits = ((RSAPublicKey) keyPair.getPublic()).getModulus().bitLength();
		files.put("3F0050154402", seq(seq(new DERUTF8String("Signature key"), new DERBitString(new byte[] { (byte) 0x80 }, 7),
				new DEROctetString(new byte[] { 1 })),
				seq(new DEROctetString(new byte[] { 0x45, 0x01 }), new DERBitString(new byte[] { 0x20 }, 5),
						ASN1Boolean.TRUE, new ASN1Integer(KEY_REFERENCE)),
				new DERTaggedObject(true, 1, seq(path("3F005015"), new ASN1Integer(bits)))).getEncoded());
		// CDF: the certificate of key 45 01
		files.put("3F0050154403", seq(seq(new DERUTF8String("Signature certificate")),
				seq(new DEROctetString(new byte[] { 0x45, 0x01 })),
				new DERTaggedObject(true, 1, seq(path("3F0050154301")))).getEncoded());
		files.put("3F0050154301", certificate.getEncoded());
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.writeBytes(part);
		}
		return out.toByteArray();
	}

	private static byte[] odf(int tag, String path) throws IOException {
		return new DERTaggedObject(true, tag, path(path)).getEncoded();
	}

	private static DERSequence path(String path) {
		return seq(new DEROctetString(Hex.decode(path)));
	}

	private static DERSequence seq(ASN1Encodable... items) {
		return new DERSequence(items);
	}

	/** The retry counter of the PIN. */
	public synchronized int getRetries() {
		return retries;
	}

	@Override
	public Card connect(String protocol) {
		// Ignores the protocol argument and always returns the same card, which reports T=1. The
		// javax.smartcardio PC/SC terminals instead reject any protocol other than T=0, T=1, T=CL
		// or * with an IllegalArgumentException.
		return card;
	}

	@Override
	public String getName() {
		return "Stand-in reader";
	}

	@Override
	public boolean isCardPresent() {
		return true;
	}

	@Override
	public boolean waitForCardAbsent(long timeout) {
		// Returns false, meaning the timeout expired, at once and without waiting.
		// javax.smartcardio blocks here for up to the timeout, and a timeout of 0 waits forever.
		return false;
	}

	@Override
	public boolean waitForCardPresent(long timeout) {
		return true;
	}

	private static ResponseAPDU sw(int sw) {
		return new ResponseAPDU(new byte[] { (byte) (sw >> 8), (byte) sw });
	}

	private static ResponseAPDU data(byte[] data) {
		byte[] response = Arrays.copyOf(data, data.length + 2);
		response[data.length] = (byte) 0x90;
		return new ResponseAPDU(response);
	}

	/**
	 * Answers one command APDU.
	 */
	protected synchronized ResponseAPDU process(CommandAPDU command) {
		switch (command.getINS()) {
		case 0xA4:
			return select(command);
		case 0xB0: {
			byte[] content = files.get(current);
			int offset = (command.getP1() << 8) | command.getP2();
			if (content == null) {
				return sw(0x6986);
			}
			if (offset > content.length) {
				return sw(0x6B00);
			}
			int le = command.getNe() == 0 ? 256 : command.getNe();
			return data(Arrays.copyOfRange(content, offset, Math.min(content.length, offset + le)));
		}
		case 0x20: {
			if (command.getP2() != PIN_REFERENCE) {
				return sw(0x6A88);
			}
			if (retries == 0) {
				return sw(0x6983);
			}
			if (command.getNc() == 0) {
				return verified ? sw(0x9000) : sw(0x63C0 | retries);
			}
			if (Arrays.equals(pin, command.getData())) {
				retries = 3;
				verified = true;
				return sw(0x9000);
			}
			retries--;
			verified = false;
			return retries == 0 ? sw(0x6983) : sw(0x63C0 | retries);
		}
		case 0x22:
			return sw(0x9000);
		case 0x2A: {
			boolean decipher = command.getP1() == 0x80 && command.getP2() == 0x86;
			if (!decipher && (command.getP1() != 0x9E || command.getP2() != 0x9A)) {
				return sw(0x6A86);
			}
			if (!verified) {
				return sw(0x6982);
			}
			try {
				if (decipher) {
					// the padding-indicator byte, then the block for the key's private operation
					byte[] in = command.getData();
					Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
					rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
					return data(rsa.doFinal(in, 1, in.length - 1));
				}
				Signature signature = Signature.getInstance("NONEwithRSA");
				signature.initSign(keyPair.getPrivate());
				signature.update(command.getData());
				return data(signature.sign());
			} catch (GeneralSecurityException e) {
				return sw(0x6F00);
			}
		}
		default:
			return sw(0x6D00);
		}
	}

	private ResponseAPDU select(CommandAPDU command) {
		String id = Hex.toHexString(command.getData()).toUpperCase();
		String target;
		switch (command.getP1()) {
		case 0x04:
			target = AID.equals(id) ? "3F005015" : null;
			break;
		case 0x08:
			target = id.startsWith("3F00") ? id : "3F00" + id;
			break;
		case 0x09:
			target = directory() + id;
			break;
		default:
			if (id.isEmpty() || "3F00".equals(id)) {
				target = "3F00";
			} else if (files.containsKey(directory() + id)) {
				target = directory() + id;
			} else {
				target = "3F00" + id;
			}
		}
		if (target == null || !files.containsKey(target)) {
			return sw(0x6A82);
		}
		current = target;
		if ((command.getP2() & 0x0C) == 0x0C) {
			return sw(0x9000);
		}
		byte[] content = files.get(target);
		byte[] fid = Hex.decode(target.substring(target.length() - 4));
		if (content == null) {
			return data(new byte[] { 0x62, 0x07, (byte) 0x82, 0x01, 0x38, (byte) 0x83, 0x02, fid[0], fid[1] });
		}
		return data(new byte[] { 0x62, 0x0B, (byte) 0x80, 0x02, (byte) (content.length >> 8), (byte) content.length,
				(byte) 0x82, 0x01, 0x01, (byte) 0x83, 0x02, fid[0], fid[1] });
	}

	/** The DF of the selected file. */
	private String directory() {
		return files.get(current) == null ? current : current.substring(0, current.length() - 4);
	}

	/** The card in the reader. */
	protected class StandinCard extends Card {

		private final CardChannel channel = new CardChannel() {
			@Override
			public void close() {
			}

			@Override
			public Card getCard() {
				return StandinCard.this;
			}

			@Override
			public int getChannelNumber() {
				return 0;
			}

			@Override
			public ResponseAPDU transmit(CommandAPDU command) {
				return process(command);
			}

			@Override
			public int transmit(ByteBuffer command, ByteBuffer response) {
				byte[] bytes = new byte[command.remaining()];
				command.get(bytes);
				byte[] answer = process(new CommandAPDU(bytes)).getBytes();
				response.put(answer);
				return answer.length;
			}
		};

		@Override
		public void beginExclusive() {
		}

		@Override
		public void disconnect(boolean reset) {
			// The card stays usable after disconnect, and connect hands out the same instance
			// again. javax.smartcardio makes later card operations throw an IllegalStateException.
			// A reset here only clears the PIN verification and the selection back to 3F00; the
			// retry counter is kept.
			if (reset) {
				synchronized (StandinCardTerminal.this) {
					verified = false;
					current = "3F00";
				}
			}
		}

		@Override
		public void endExclusive() {
		}

		@Override
		public ATR getATR() {
			return new ATR(ATR_BYTES);
		}

		@Override
		public CardChannel getBasicChannel() {
			return channel;
		}

		@Override
		public String getProtocol() {
			return "T=1";
		}

		@Override
		public CardChannel openLogicalChannel() throws CardException {
			throw new CardException("no logical channels");
		}

		@Override
		public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
			throw new CardException("no control commands");
		}
	}
}
