package de.obvara.security.smartcard.os.tcos;

import de.obvara.security.algorithm.rsa.RsaTools;
import de.obvara.security.encoding.ISO9796p2s1Encoding;
import de.obvara.security.smartcard.app.common.IDeviceAuthenticationApplication;
import de.obvara.security.smartcard.app.common.IVerifyCredentialApplication;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CommonCardTransmitter;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.iso.dataobject.CrdoTools;
import de.obvara.security.smartcard.iso.dataobject.SecureMessageResponse;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerInputStream;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.crypto.CryptoEnvironment;
import de.obvara.tools.crypto.ICryptdec;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.locator.ClassResourceLocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * An implementation of ISO7816 compliant secure messaging.
 */
public class Tcos3SecureMessaging extends CommonCardTransmitter {

	static public final int TCOS_TAG_ENCRYPTEDDATA = 0x87;

	static public final int TCOS_TAG_PLAINDATA = 0x81;

	static public final int ISO_PADDING_STARTBYTE = 0x80;

	static public final int TCOS_TAG_ENCRYPTEDDATA_PADDING_INDICATOR = 0x01;

	/**
	 * The maximum mac IV, <code>0x00FFFFFFFFFFFFFFFF</code>. The IV is reset
	 * to zero when it exceeds this value.
	 */
	final static private BigInteger MAX_MAC_IV = new BigInteger(new byte[] {
			(byte) 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });

	final static private CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	final static private CardFilePath EF_PK_AUT_ICC = new CardFilePath(
			"3F00:4570");

	final static private CardFilePath EF_PK_AUT_EXT = new CardFilePath(
			"3F00:4500");

	/**
	 * The PK_REF used by IFD_SPK
	 */
	final static private int PK_IFD_SPK_REF = 0x77;

	static public Tcos3SecureMessaging create(ICardConnection cardConnection)
			throws CardApplicationException {
		return new Tcos3SecureMessaging(cardConnection);
	}

	/**
	 * The default ifd used during authentication.
	 */
	private static IFD DEFAULT_IFD;

	public static synchronized IFD getDefaultIfd()
			throws CardApplicationException {
		// The IFD is loaded lazily, once per class, and shared by all instances; setDefaultIfd
		// replaces it for later instances without synchronization.
		if (DEFAULT_IFD == null) {
			DEFAULT_IFD = loadIfd();
		}
		return DEFAULT_IFD;
	}

	protected static IFD loadIfd() throws CardApplicationException {
		try {
			// The private key is stored encrypted and needs the cryptdec to load; without one, no
			// IFD is created.
			ICryptdec cryptdec = CryptoEnvironment.get().createCryptdec("v2");
			if (cryptdec != null) {
				IFD ifd = new IFD();
				ifd.publicKey = (RSAPublicKey) RsaTools
						.loadPublicKey(new ClassResourceLocator(
								Tcos3SecureMessaging.class, "ifd.public"));
				ifd.privateKey = (RSAPrivateKey) RsaTools
						.loadPrivateKey(
								new ClassResourceLocator(
										Tcos3SecureMessaging.class,
										"ifd.private"), cryptdec);
				ifd.cvc = LocatorTools.getBytes(new ClassResourceLocator(
						Tcos3SecureMessaging.class, "ifd.cvc"));
				ifd.chr = HexTools.hexStringToBytes(LocatorTools.getString(
						new ClassResourceLocator(Tcos3SecureMessaging.class,
								"ifd.chr")));
				ifd.id = new byte[8];
				// The IFD id is the last 8 bytes of the CHR; a CHR shorter than 8 bytes fails
				// here.
				System.arraycopy(ifd.chr, ifd.chr.length - 8, ifd.id, 0, 8);
				ifd.caCvc = LocatorTools.getBytes(new ClassResourceLocator(
						Tcos3SecureMessaging.class, "ca.cvc"));
				ifd.caChr = HexTools.hexStringToBytes(LocatorTools.getString(
						new ClassResourceLocator(Tcos3SecureMessaging.class,
								"ca.chr")));
				return ifd;
			}
			throw new CardException("no cryptdec available to load IFD");
		} catch (Exception ex) {
			throw CardApplicationException.create(ex);
		}
	}

	/**
	 * Use this ifd for authentication purpose.
	 * 
	 * @param ifd
	 */
	public static void setDefaultIfd(IFD ifd) {
		DEFAULT_IFD = ifd;
	}

	/** The connection used to talk to the card */
	private final ICardConnection cardConnection;

	/**
	 * <code>true</code> is secure messaging is currently active on this
	 * transmitter
	 */
	private boolean active = false;

	/**
	 * <code>true</code> if a session was opened with the connected card
	 */
	private boolean authenticated = false;

	/** Cipher used for message encryption */
	private CBCBlockCipher cipherEnc;

	/** Mac cipher used for message authentication */
	private ISO9797Alg3Mac cipherMac;

	/**
	 * <code>true</code> if message data shall be encrypted.
	 */
	private boolean encryptMessageData;

	/** The card product of the card connected to this codec */
	private final ICardProduct cardProduct;

	/**
	 * <code>true</code> if use of 'secure pin entry' by default is disabled
	 * 
	 * @see #setDisableSPE(boolean)
	 */
	private boolean disableSPE = false;

	/** The i18n bundle */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/** The logger to write to */
	static private final ILogger Log = PACKAGE.Log;

	/** The IFD used for authentication */
	private final IFD ifd;

	/** The card internal id reported by the card */
	private byte[] iccId;

	/** The card public key reported by the card */
	private RSAPublicKey iccPublicKey;

	/** The random r_ICC to be used during card authentication */
	private byte[] iccRnd;

	/** The session key K<sub>ICC</sub> used for card authentication */
	private final byte[] kIcc = new byte[32];

	/** The session key K<sub>IFD</sub> used for card authentication */
	private final byte[] kIfd = new byte[32];

	/** The IFD's random number */
	private final byte[] ifdRnd = new byte[8];

	/** The IFD's initialization vector used to encrypt message data */
	private final byte[] ivEnc = new byte[8];

	/** The K<sub>Enc</sub> session key used for message data encryption */
	private final byte[] kEnc = new byte[16]; // 128 bit

	/** The IFD's initialization vector used to compute the mac of a request */
	private BigInteger ivMac;

	/** The K<sub>MAC</sub> session key */
	private final byte[] kMac = new byte[16]; // 128 bit

	/** The used random instance */
	private Random random;

	/** The cipher instance used for RSA operations */
	private Cipher cipherRsa;

	/** The SHA1 digest function */
	private IDigester sha1;

	/** Internal flag remembering the type of the installed IFD */
	private static final Attribute ATTR_INSTALLED_IFD = new Attribute(
			"installedIfd");

	/**
	 * The ctor.
	 * 
	 * @param cardConnection
	 *            The connection used to talk to the card.
	 * 
	 * @throws CardApplicationException
	 */
	protected Tcos3SecureMessaging(ICardConnection cardConnection)
			throws CardApplicationException {
		super(cardConnection);
		this.cardConnection = cardConnection;
		cardProduct = CardProductTools.getCardProduct(cardConnection);
		ifd = getDefaultIfd();
		initialize();
	}

	protected void authenticate() throws CardApplicationException {
		if (authenticated) {
			return;
		}
		try {
			// load the supported authentication application
			IDeviceAuthenticationApplication authenticationApplication = getCardProduct()
					.createCardApplication(getCardConnection(),
							IDeviceAuthenticationApplication.class);
			// The order is fixed: internal authentication fills K_ICC, the challenge gives r_ICC,
			// external authentication sends K_IFD signed over r_ICC, and only then can keys be
			// derived.
			internalAuthenticate(authenticationApplication);
			iccRnd = authenticationApplication.getChallenge(8);
			externalAuthenticate(authenticationApplication);
			createSecretKeys();
			// initialize the message data and the mac cipher
			cipherEnc = new CBCBlockCipher(new DESedeEngine());
			cipherMac = new ISO9797Alg3Mac(new DESEngine());
			// Set only after every step succeeds, so a failed handshake is retried in full on the
			// next start.
			authenticated = true;
		} catch (Exception ex) {
			// The cause is dropped; every failure ends in the same message.
			throw new CardApplicationException(
					"Sichere Verbindung zur Karte kann nicht hergestellt werden");
		}
	}

	/**
	 * Authenticate global PIN.
	 * 
	 * @throws CardApplicationException
	 */
	protected void authenticateGlobalPin() throws CardApplicationException {
		IPinInfo pinInfo = getCardProduct().getCardInfo().lookupPinInfo(
				"PIN.CH.Global1");
		String product = getCardConnection().getCardTerminal().getName();
		String authenticationPrompt;
		if (!isDisableSPE()
				&& getPinEntryApplication().supportsPinVerify(
						pinInfo.getPinCodec())) {
			authenticationPrompt = Msg.getString(
					"Tcos3SecureMessagingCodec.verifyGlobalSPE", product);
		} else {
			authenticationPrompt = Msg.getString(
					"Tcos3SecureMessagingCodec.verifyGlobal", product);
		}
		IVerifyCredentialApplication pinApplication = getCardProduct()
				.createCardApplication(getCardConnection(),
						IVerifyCredentialApplication.class);
		pinApplication.setPinInfo(pinInfo);
		pinApplication.setAuthenticationPrompt(authenticationPrompt);
		pinApplication.authenticate();
	}

	/**
	 * Create the secure messaging keys and init the IV values.
	 * 
	 * @throws IOException
	 */
	protected void createSecretKeys() throws IOException {
		byte[] keyMaterial = new byte[kIcc.length];

		// K_Mat = K_IFD XOR K_ICC
		for (int i = 0; i < keyMaterial.length; i++) {
			// Both halves are 32 bytes, so K_Mat is 32 bytes; neither party's share alone
			// determines the session keys.
			keyMaterial[i] = (byte) (kIfd[i] ^ kIcc[i]);
		}
		// K_ENC = KDF(K_Mat, 1)
		sha1.digestUpdate(new ByteArrayInputStream(keyMaterial));
		sha1.digestUpdate(new ByteArrayInputStream(new byte[] { 0, 0, 0, 1 }));
		System.arraycopy(sha1.digestFinal().getBytes(), 0, kEnc, 0, 16);

		// K_MAC = KDF(K_Mat, 2)
		sha1.digestUpdate(new ByteArrayInputStream(keyMaterial));
		sha1.digestUpdate(new ByteArrayInputStream(new byte[] { 0, 0, 0, 2 }));
		System.arraycopy(sha1.digestFinal().getBytes(), 0, kMac, 0, 16);

		// IV_ENC = 0; IV_MAC = r_ICC [4-7] || r_IFD [4-7], (4-7=lower 4 bytes)
		byte[] concatBytes = new byte[8];
		// iccRnd must already hold the 8-byte card challenge, so authenticate must fetch it before
		// this runs.
		System.arraycopy(iccRnd, 4, concatBytes, 0, 4);
		System.arraycopy(ifdRnd, 4, concatBytes, 4, 4);
		// ivEnc is never assigned and stays all zero; only ivMac is derived here, and it is
		// treated as unsigned.
		ivMac = new BigInteger(1, concatBytes);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.smartcard.card.CardTransmitter#decodeResponse
	 * (de.obvara.security.smartcard.card.ResponseAPDU)
	 */
	@Override
	protected ResponseAPDU decodeResponse(ResponseAPDU rspApdu)
			throws CardException {
		if (!active) {
			return rspApdu;
		}
		if (!rspApdu.hasData()) {
			return rspApdu;
		}

		Iso7816BerInputStream tlvInput = new Iso7816BerInputStream(
				rspApdu.getInputStream());
		TlvTemplate responseTemplate = new TlvTemplate(tlvInput);
		SecureMessageResponse secureRsp = new SecureMessageResponse(
				responseTemplate);

		// verify response mac
		// ab2 : (0x99) Data = StatusIndicator = SW1SW2
		// ab30: SM-DO4 : (0x8E) Data = MAC
		int dataLength = 0;
		// The response MAC uses the next counter value, so decodeResponse must run exactly once
		// for each secured request.
		initMacCipher();
		for (Iterator i = secureRsp.getTemplate().iterator(); i.hasNext();) {
			TlvElement current = (TlvElement) i.next();
			// do not proceed macDO
			if (current.getIdentifier() != 0x8E) {
				// respDO is present; data object is odd
				if (current.getIdentifier() % 2 == 1) {
					byte[] respDO = current.getEncoded();
					cipherMac.update(respDO, 0, respDO.length);
					dataLength += respDO.length;
					continue;
				}
				// respDO is present; data object is even
				if (dataLength % 8 != 0) {
					int padding = (8 - (dataLength % 8));
					cipherMac.update((byte) ISO_PADDING_STARTBYTE);
					cipherMac.update(new byte[padding - 1], 0, padding - 1);
				}
				dataLength = 0;
			}
		}
		// padding
		int padding = (8 - (dataLength % 8));
		cipherMac.update((byte) ISO_PADDING_STARTBYTE);
		cipherMac.update(new byte[padding - 1], 0, padding - 1);
		byte[] recvMac = new byte[8];
		cipherMac.doFinal(recvMac, 0);

		TlvElement macDO = secureRsp.getMacDO();
		if (macDO == null) {
			throw new CardException( "secure message doesn't contain a MAC object");
		}
		if( !Arrays.equals(recvMac, macDO.getValue())){
			throw new CardException("secure message's MAC doesn't match the message data");
		}
		// decrypt response data
		ByteArrayOutputStream messageData = new ByteArrayOutputStream();
		TlvElement encDataDO = secureRsp.getEncDataDO();
		if (encDataDO != null) {
			byte[] data = encDataDO.getValue();
			initDecTDesCipher();

			// set start and padding bytes
			int startIndex = 0;
			int paddingEndIndex = data.length - 1;

			// A non-zero first byte is the padding indicator in front of the ciphertext; only when
			// it is present is the plaintext trimmed of padding.
			if (data[0] != 0) {
				startIndex = 1;
			}

			// decode encrypted response
			for (int i = startIndex; i < data.length; i += 8) {
				// CBC is decrypted in place, block by block; the data length after the indicator
				// must be a multiple of 8.
				cipherEnc.processBlock(data, i, data, i);
			}

			// padding
			dataLength = data.length - startIndex;
			if (startIndex != 0) {
				// Scans back at most 8 bytes for the 0x80 start byte; each byte examined,
				// including the 0x80 itself, is removed from the length.
				for (int i = 0; i < 8; i++) {
					dataLength -= 1;
					if ((data[paddingEndIndex - i] & 0xFF) == ISO_PADDING_STARTBYTE) {
						break;
					}
				}
			}

			// data is properly decrypted

			messageData.write(data, startIndex, dataLength);
		}

		// The returned APDU carries the plaintext data with the outer status words, so callers see
		// it as an ordinary response.
		messageData.write(rspApdu.getSw1());
		messageData.write(rspApdu.getSw2());

		return new ResponseAPDU(messageData.toByteArray());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.smartcard.card.CardTransmitter#encodeRequest(de.
	 * obvara.security.smartcard.card.RequestAPDU)
	 */
	@Override
	protected RequestAPDU encodeRequest(RequestAPDU reqApdu)
			throws CardException {
		if (!active) {
			return reqApdu;
		}
		ByteArrayOutputStream reqBuffer = new ByteArrayOutputStream();
		// construct the transmitted data object
		// ab1 : Cmd-Hdr=SecureMessagingApduHeader (4 bytes)
		// ab13: SM-DO1 : (0x87) Encrypted Data = RequestData
		// or : SM-DO2 : (0x81) Plain Data = RequestData
		// ab22: SM-DO5 : (0x97) Expected Data Length = le
		if (reqApdu.getData() != null) {
			if (encryptMessageData) {
				encodeRequestEncryptMessageData(reqApdu, reqBuffer);
			} else {
				encodeRequestPlainMessageData(reqApdu, reqBuffer);
			}
		}
		// add LE
		encodeRequestLE(reqApdu, reqBuffer);
		// sign the transmitted data object
		// ab30: SM-DO4 : (0x8E) Data = MAC
		byte[] macBytes = encodeRequestComputeMAC(reqApdu, reqBuffer
				.toByteArray());
		// create secure request apdu
		return encodeRequestCreateSecureRequest(reqApdu,
				reqBuffer.toByteArray(), macBytes);
	}

	/*
	 * Computes the MAC over the padded APDU header and the padded data objects. */
	protected byte[] encodeRequestComputeMAC(RequestAPDU reqApdu, byte[] reqBytes) {
		byte[] signResult = new byte[8];
		byte[] paddedApduHeader = getPaddedApduHeader(reqApdu);
		// perform iso padding
		int paddedDoLength = 8 - (reqBytes.length % 8);
		byte[] paddedBytes = new byte[reqBytes.length + paddedDoLength];
		System.arraycopy(reqBytes, 0, paddedBytes, 0, reqBytes.length);
		paddedBytes[reqBytes.length] = (byte) ISO_PADDING_STARTBYTE;

		// init the mac with K_MAC and the incremented IV
		initMacCipher();
		// mac the padded header
		cipherMac.update(paddedApduHeader, 0, paddedApduHeader.length);
		// mac the padded data objects
		cipherMac.update(paddedBytes, 0, paddedBytes.length);
		cipherMac.doFinal(signResult, 0);

		return signResult;
	}

	/*
	 * Creates a secure request (0x0C mask for cla,...).
	 */
	protected RequestAPDU encodeRequestCreateSecureRequest(RequestAPDU reqApdu,
			byte[] data, byte[] macBytes) throws CardException {
		try {
			ByteArrayOutputStream transDataBuffer = new ByteArrayOutputStream();
			transDataBuffer.write(data);

			// ab30: SM-DO4 : (0x8E) Data = MAC
			transDataBuffer.write(0x8E);
			transDataBuffer.write(8);
			transDataBuffer.write(macBytes);
			byte[] transData = transDataBuffer.toByteArray();
			// Bits 0x0C in CLA mark the command as secured with an authenticated header, and
			// getPaddedApduHeader uses the same CLA so the MAC covers what is sent.
			byte cla = (byte) (reqApdu.getCla() | 0x0C);

			RequestAPDU rc = new RequestAPDU(cla, reqApdu.getIns(), reqApdu
					.getP1(), reqApdu.getP2(), transData, 0, false);
			// Always sent as an extended APDU because the wrapped data can grow past 255 bytes.
			rc.setExtendedApdu(true);
			return rc;
		} catch (Exception ex) {
			throw new CardException(ex.getMessage(), ex);
		}
	}

	/*
	 * If the card's configuration is set to 'Encrypting message data', the
	 * DO87_keyIdent is put to the stream.
	 */
	protected void encodeRequestEncryptMessageData(RequestAPDU reqApdu,
			ByteArrayOutputStream apduOutputStream) throws CardException {
		try {
			// Always pads: 8 bytes of data become 16 bytes of ciphertext, 5 bytes become 8.
			int paddingStartPos = reqApdu.getData().length % 8;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(reqApdu.getData());

			// append the padding
			byte[] paddingBytes = new byte[8 - paddingStartPos];
			paddingBytes[0] = (byte) ISO_PADDING_STARTBYTE;

			baos.write(paddingBytes);
			paddingBytes = baos.toByteArray();

			initEncTDesCipher();
			// encrypt
			for (int i = 0; i < paddingBytes.length; i += 8) {
				cipherEnc.processBlock(paddingBytes, i, paddingBytes, i);
			}

			// write tag
			apduOutputStream.write(TCOS_TAG_ENCRYPTEDDATA);
			// write length (padding indicator + data)
			encodeRequestWriteTagLength(paddingBytes.length + 1, apduOutputStream);
			// write padding indicator
			apduOutputStream
					.write(TCOS_TAG_ENCRYPTEDDATA_PADDING_INDICATOR);
			// write encoded data
			apduOutputStream.write(paddingBytes);
		} catch (Exception ex) {
			throw new CardException(ex.getMessage(), ex);
		}
	}

	/*
	 * Adds the le to the secure APDU
	 */
	protected void encodeRequestLE(RequestAPDU reqApdu,
			ByteArrayOutputStream reqBuffer) throws CardException {
		try {
			byte[] transLEBytes = null;
			// ab2 LE
			if (reqApdu.getLe() != -1) {
				// extended length encoding
				if (reqApdu.getLe() > 255) {
					// ab21: DO97 (0x97) Expected Data Length
					// 2B: ExpectedLength
					transLEBytes = new byte[4];
					// 0x81 + 0x16 gives tag 0x97, the expected-length object; a two-byte value
					// holds an Le up to 65535.
					transLEBytes[0] = (byte) TCOS_TAG_PLAINDATA + 0x16;
					transLEBytes[1] = 0x02;
					transLEBytes[2] = (byte) ((reqApdu.getLe() >> 8) & 0xFF);
					transLEBytes[3] = (byte) (reqApdu.getLe() & 0xFF);
				} else {
					// ab2 : (0x97)
					transLEBytes = new byte[3];
					transLEBytes[0] = (byte) TCOS_TAG_PLAINDATA + 0x16;
					transLEBytes[1] = 0x01;
					// 1B
					transLEBytes[2] = (byte) reqApdu.getLe();
				}
			}
			if (transLEBytes != null) {
				reqBuffer.write(transLEBytes);
			}
		} catch (Exception ex) {
			throw new CardException(ex.getMessage(), ex);
		}
	}

	/*
	 * Adds the given data to the stream.
	 */
	protected void encodeRequestPlainMessageData(RequestAPDU reqApdu,
			ByteArrayOutputStream apduOutputStream) throws CardException {
		try {
			// tag: identfies a data object
			// write plain data tag (0x81)
			apduOutputStream.write(TCOS_TAG_PLAINDATA);
			// write length tag
			encodeRequestWriteTagLength(reqApdu.getData().length, apduOutputStream);
			// write data
			apduOutputStream.write(reqApdu.getData());
		} catch (Exception ex) {
			throw new CardException(ex.getMessage(), ex);
		}
	}

	/*
	 * Writes the given length to the given buffer.
	 */
	protected void encodeRequestWriteTagLength(int length,
			ByteArrayOutputStream transDataBuffer) {
		// BER length: below 0x80 one byte, up to 0xFF the form 0x81 nn, above that 0x82 hh ll;
		// lengths over 0xFFFF are not handled.
		if (length < 0x80) {
			transDataBuffer.write(length);
		} else if (length > 0xFF) {
			transDataBuffer.write(0x82);
			transDataBuffer.write((length >> 8) & 0xFF);
			transDataBuffer.write(length & 0xFF);
		} else {
			transDataBuffer.write(0x81);
			transDataBuffer.write(length & 0xFF);
		}
	}

	/**
	 * Send APDU with IFD's public key to ICC and create a signature.
	 * 
	 * @param authenticationApplication
	 * @throws CardException
	 * @throws IOException
	 */
	protected void externalAuthenticate(
			IDeviceAuthenticationApplication authenticationApplication)
			throws CardException, IOException {

		// recoverable message = random || K_IFD
		// its length is the key length minus the SHA1 hash (20) and 2 bytes
		// of encoding overhead
		int rsaKeyLengthBytes = ifd.publicKey.getModulus().bitLength() / 8;
		// 22 bytes are the SHA-1 hash (20) plus two bytes of ISO 9796-2 framing; with a 1024-bit
		// key, 128 - 22 = 106 bytes are recoverable, the last 32 of them K_IFD.
		int recoverableMessageLength = rsaKeyLengthBytes - 22;
		byte[] recoverableIfdMessage = new byte[recoverableMessageLength];
		// The leading random bytes fill the recoverable message; only the trailing 32 bytes are
		// overwritten with K_IFD right after.
		random.nextBytes(recoverableIfdMessage);
		System.arraycopy(kIfd, 0, recoverableIfdMessage,
				recoverableIfdMessage.length - kIfd.length, kIfd.length);

		// Hash(message || RND.ICC || ID.ICC)
		sha1.digestUpdate(new ByteArrayInputStream(recoverableIfdMessage));
		sha1.digestUpdate(new ByteArrayInputStream(iccRnd));
		sha1.digestUpdate(new ByteArrayInputStream(iccId));
		IDigest sha1HashBytes = sha1.digestFinal();

		// perform iso 9796-2 scheme1 to create signature
		ISO9796p2s1Encoding signatureEncoding = new ISO9796p2s1Encoding();
		signatureEncoding.setIntendedLengthBytes(rsaKeyLengthBytes);
		signatureEncoding.setRecoverableMessage(recoverableIfdMessage);

		byte[] signature;
		try {
			signature = signatureEncoding.encode(sha1HashBytes.getBytes());
		} catch (IOException ex) {
			throw new CardException(ex.getMessage(), ex);
		}
		// Signs by raw RSA with the IFD private key (NoPadding cipher), then reduces to min(s, n -
		// s) before encrypting the result for the card.
		byte[] decData = rsaDecrypt(ifd.privateKey, signature);
		byte[] signatureMinimum = rsaApplyMin(ifd.privateKey, decData);
		// The signature is wrapped with the card's public key, so the card must hold the matching
		// private key to check it.
		byte[] cryptAlgParam = rsaEncrypt(iccPublicKey, signatureMinimum);
		try {
			authenticationApplication.externalAuthenticate(cryptAlgParam);
		} catch (CardApplicationException e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	/**
	 * @return A cached version of the connection this instance is bound to
	 */
	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	/**
	 * @return A cached version of the card product for the current connection
	 */
	public ICardProduct getCardProduct() {
		return cardProduct;
	}

	/**
	 * Read EF_GDO and extract the card internal id.
	 * 
	 * @return The id of the card
	 * @throws CardApplicationException
	 * 
	 */
	protected byte[] getIccId() throws CardApplicationException {
		try {
			IFileSystemApplication fileSystemApplication = getCardProduct()
					.createCardApplication(getCardConnection(),
							IFileSystemApplication.class);
			byte[] iinData = fileSystemApplication.readBinaryCached(EF_GDO);
			if (iinData.length < 8) {
				throw new CardApplicationException(
						"EF.GDO contains less than 8 bytes");
			}
			byte[] id = new byte[8];
			// Only the last 8 bytes of EF.GDO form the card id used in the signed hash.
			System.arraycopy(iinData, iinData.length - 8, id, 0, 8);
			return id;
		} catch (CardApplicationException ex) {
			throw CardApplicationException.create(ex);
		}
	}

	/**
	 * @return The size of the card's public key in bytes
	 */
	protected int getIccKeySize() {
		return iccPublicKey.getModulus().bitLength() / 8;
	}

	/**
	 * Get the public key of the card connected to this SM session.
	 * 
	 * @return The public key.
	 * @throws CardApplicationException
	 */
	protected RSAPublicKey getIccPublicKey() throws CardApplicationException {
		try {
			IFileSystemApplication fileSystemApplication = getCardProduct()
			.createCardApplication(cardConnection,
					IFileSystemApplication.class);
			byte[] modulus = fileSystemApplication.readRecordCached(
					EF_PK_AUT_ICC, 1);
			byte[] exponent = fileSystemApplication.readRecordCached(
					EF_PK_AUT_ICC, 2);

			BigInteger m = new BigInteger(1, modulus);
			BigInteger e = new BigInteger(1, exponent);

			KeyFactory keyFact = KeyFactory.getInstance("RSA");
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
			return (RSAPublicKey) keyFact.generatePublic(keySpec);

		} catch (Exception ex) {
			throw CardApplicationException.create(ex);
		}

	}

	/**
	 * Pad the 4 bytes APDU header for secure messaging verification purpose.
	 * 
	 * @param reqApdu
	 * @return The padded APDU header
	 */
	protected byte[] getPaddedApduHeader(RequestAPDU reqApdu) {
		byte[] paddedApduHeader = new byte[8];
		// pad the header, ISO Padding
		reqApdu.insertHeader(paddedApduHeader, 0);
		// The header used for the MAC must carry the secured CLA, or the card computes a different
		// MAC.
		paddedApduHeader[0] = (byte) (reqApdu.getCla() | 0x0C);
		// Four header bytes plus 0x80 and three zeros fill exactly one 8-byte block.
		paddedApduHeader[4] = (byte) ISO_PADDING_STARTBYTE;

		return paddedApduHeader;
	}

	protected IPinEntryApplication getPinEntryApplication()
			throws CardApplicationException {
		IPinEntryApplication pinEntryApplication = CardTerminalTools
				.getCardTerminalProduct(getCardConnection())
				.createCardApplication(getCardConnection(),
						IPinEntryApplication.class);
		return pinEntryApplication;
	}

	/**
	 * Init the {@link #cipherEnc} with TripleDES decryption mode, the
	 * {@link #kEnc} key and the initialisation vector.
	 * 
	 */
	protected void initDecTDesCipher() {
		cipherEnc.init(false, new ParametersWithIV(new KeyParameter(kEnc),
				ivEnc));
	}

	/**
	 * Init the {@link #cipherEnc} with TripleDES encryption mode, the
	 * {@link #kEnc} key and the initialisation vector.
	 * 
	 */
	protected void initEncTDesCipher() {
		cipherEnc
				.init(true, new ParametersWithIV(new KeyParameter(kEnc), ivEnc));
	}

	/**
	 * Initialize the object with random numbers, create {@link #sha1} and
	 * {@link #cipherRsa}, read the card's id and public key and install the
	 * IFD.
	 * 
	 * @throws CardApplicationException
	 */
	protected void initialize() throws CardApplicationException {
		random = new SecureRandom();

		try {
			sha1 = DigestTools.createDigester("SHA1");
			cipherRsa = Cipher.getInstance("RSA/NONE/NoPadding", "BC");
		} catch (Exception ex) {
			throw CardApplicationException.create(ex);
		}

		/*
		 * r_IFD = 8 bytes random number.
		 * K_IFD = 32 bytes key used for session key generation
		 */
		random.nextBytes(ifdRnd);
		random.nextBytes(kIfd);

		// the cards id needed for authentication
		iccId = getIccId();

		// the card's public key
		iccPublicKey = getIccPublicKey();

		/*
		 * As a pre-requisite for initiating the authentication process,
		 * establish one of the IFD authentication methods: a.)PK_AUT_IFD_VC,
		 * or b.)IFD authentication using CA, or c.)PK_AUT_IFD_SPK
		 */
		installIfd();
	}

	/**
	 * Initialize the signature with a signature key and the (incremented)
	 * initialization vector value.
	 * 
	 */
	protected void initMacCipher() {
		cipherMac.init(new KeyParameter(kMac));
		// The MAC IV is a send-sequence counter: it is incremented before every request and every
		// response MAC, so both sides must stay in step, and a skipped or extra call breaks all
		// later MACs.
		ivMac = ivMac.add(BigInteger.ONE);
		// The counter wraps to zero after 2^64 - 1, keeping it within 8 bytes.
		if (ivMac.compareTo(MAX_MAC_IV) > 0) {
			ivMac = BigInteger.ZERO;
		}
		// toByteArray adds a leading 0x00 when the top bit is set, giving 9 bytes; the offset
		// drops that byte. Shorter arrays are left-padded with zeros, so the MAC always starts
		// with an 8-byte IV block.
		byte[] ivArray = ivMac.toByteArray();
		int offset = 0;
		int length = ivArray.length;

		// IV has 9 bytes
		if (length > 8) {
			offset = length - 8;
			length = 8;
		}
		// Fill beginning with 0x00
		for (int i = length; i < 8; i++) {
			cipherMac.update((byte) 0x00);
		}
		// Sign IV
		cipherMac.update(ivArray, offset, length);
	}

	/*
	 * Install the IFD on the card, once per connection. The IFD_VC variant is
	 * tried first, on failure the IFD_SPK variant is used. The installed type
	 * is remembered in the connection attribute ATTR_INSTALLED_IFD.
	 * 
	 * @throws CardApplicationException
	 */
	protected void installIfd() throws CardApplicationException {
		// Installation happens once per connection; later instances on the same connection reuse
		// the recorded variant.
		if (getCardConnection().getAttribute(ATTR_INSTALLED_IFD) != null) {
			return;
		}
		try {
			installIfdVc();
			getCardConnection().setAttribute(ATTR_INSTALLED_IFD, "VC");
		} catch (Exception noVc) {
			// Any failure of the VC variant falls back to SPK, which may prompt for the global
			// PIN.
			Log.log(Level.WARN, noVc.getMessage());
			installIfdSpk();
			getCardConnection().setAttribute(ATTR_INSTALLED_IFD, "SPK");
		}
	}

	/**
	 * PK.AUT.IFD-SPK => selected fixed by reference. Install IFD_SPK to the
	 * PK_AUT_EXT container selected by {@link #EF_PK_AUT_EXT} unless it is
	 * already present there.
	 * 
	 * @throws CardApplicationException
	 */
	protected void installIfdSpk() throws CardApplicationException {
		boolean install = true;

		IFileSystemApplication fileSystemApplication = getCardProduct()
				.createCardApplication(getCardConnection(),
						IFileSystemApplication.class);

		byte[] nContainer = fileSystemApplication.readRecord(EF_PK_AUT_EXT, 5);
		// The key counts as installed only if both the modulus and the exponent records match the
		// IFD public key.
		install &= ifd.publicKey.getModulus().equals(
				new BigInteger(1, nContainer));

		byte[] eContainer = fileSystemApplication.readRecord(EF_PK_AUT_EXT, 6);
		install &= ifd.publicKey.getPublicExponent().equals(
				new BigInteger(1, eContainer));
		if (!install) {
			Log.log(Level.DEBUG, "PK.AUT.IFD_SPK not installed");
			// Writing the SPK key needs the global PIN to be verified first.
			authenticateGlobalPin();
			Log.log(Level.DEBUG, "Global PIN verified");
			byte[] modulus = ifd.publicKey.getModulus().toByteArray();
			byte[] exponent = ifd.publicKey.getPublicExponent().toByteArray();
			mseSetAuthenticationKeyAndStore(0x81, new byte[] { PK_IFD_SPK_REF },
					modulus, exponent);
			Log.log(Level.DEBUG, "PK.AUT.IFD_SPK installed");
		}
	}

	protected void installIfdVc() throws CardException {
		if (ifd.cvc == null || ifd.chr == null) {
			throw new CardException("untrusted IFD");
		}
		// If the card does not know the IFD CHR, the CA certificate and then the IFD certificate
		// are verified, which makes the key known to the card.
		try {
			mseSetAuthenticationKey(0x41, ifd.chr);
			Log.log(Level.DEBUG, "PK.AUT.IFD_VC selected");
		} catch (Exception ex) {
			// verify external authentication based on CA root
			mseSetSignatureKey(0x81, new byte[] { 0x71 });
			Log.log(Level.DEBUG, "PK.RCA.IFD selected");

			RequestAPDU verifyReq = new RequestAPDU(0x00, 0x2A, 0x00, 0xAE,
					ifd.caCvc, false);
			ResponseAPDU verifyRsp = getCardConnection().transmit(verifyReq);
			if (!verifyRsp.isOk()) {
				throw new CardException("IFD authentication failed, "
						+ "CA CVC not verified (" + verifyRsp.getSwString()
						+ ")");
			}
			Log.log(Level.DEBUG, "C.CV.AUT.CA verified");
			// select CA public key and send IFD certificate
			mseSetSignatureKey(0x81, ifd.caChr);
			Log.log(Level.DEBUG, "PK.CA.IFD selected");
			verifyReq = new RequestAPDU(0x00, 0x2A, 0x00, 0xAE, ifd.cvc, false);
			verifyRsp = getCardConnection().transmit(verifyReq);
			if (!verifyRsp.isOk()) {
				throw new CardException("IFD authentication failed, "
						+ "IFD CVC not verified (" + verifyRsp.getSwString()
						+ ")");
			}
			Log.log(Level.DEBUG, "C.CVC.AUT.IFD installed");
		}
	}

	/**
	 * Perform the internal authentication procedure with a static card
	 * terminal's key.
	 * 
	 * @param authenticationApplication
	 *            A reference to the authentication application supported by the
	 *            connected card.
	 * @throws CardException
	 */
	protected void internalAuthenticate(
			IDeviceAuthenticationApplication authenticationApplication)
			throws CardException {
		byte[] data = new byte[16];
		System.arraycopy(ifdRnd, 0, data, 0, 8);
		System.arraycopy(ifd.id, 0, data, 8, 8);
		// installIfd must have run on this connection first; without the attribute the handshake
		// is refused.
		Object smInstalledIfd = getCardConnection().getAttribute(
				ATTR_INSTALLED_IFD);
		if (smInstalledIfd == null) {
			throw new CardException("IFD not authenticated");
		}
		// With the VC variant the IFD key must be selected again before each internal
		// authentication; the SPK variant uses the fixed reference stored on the card.
		if ("VC".equals(smInstalledIfd)) {
			// select IFDs public key on card...
			mseSetAuthenticationKey(0x81, ifd.chr);
			mseSetAuthenticationKey(0x41, ifd.chr);
		}

		byte[] crptAlgParam;
		try {
			crptAlgParam = authenticationApplication.internalAuthenticate(
					data, getIccKeySize());
		} catch (CardApplicationException ex) {
			throw new CardException(ex.getMessage(), ex);
		}
		// decrypt
		byte[] signature = rsaDecrypt(ifd.privateKey, crptAlgParam);

		// encrypt with public key of the card
		byte[] signatureResult = rsaEncrypt(iccPublicKey, signature);

		// check minimum signature
		byte[] signatureMaximum = rsaRemoveMin(iccPublicKey,
				signatureResult);

		try {
			ISO9796p2s1Encoding signatureEncoding = new ISO9796p2s1Encoding();
			signatureEncoding.setDigestAlgorithmOid("1.3.14.3.2.26");
			IDigest sha1Digest = DigestTools.createDigest("SHA1",
					signatureEncoding.decode(signatureMaximum));

			byte[] recvRecoveredMessage = signatureEncoding
					.getRecoverableMessage();

			// The recovered message is taken as 74 leading bytes followed by the 32-byte K_ICC, so
			// it must be at least 106 bytes long, or arraycopy throws.
			byte[] recvToBeHashedMessage = new byte[74];
			System.arraycopy(recvRecoveredMessage, 0, recvToBeHashedMessage, 0,
					recvToBeHashedMessage.length);
			System.arraycopy(recvRecoveredMessage, recvToBeHashedMessage.length,
					kIcc, 0, kIcc.length);

			// The whole recovered message, then r_IFD, then the IFD id are hashed in this order;
			// it must match the order the card used, or the digests differ.
			sha1.digestUpdate(new ByteArrayInputStream(recvRecoveredMessage));
			sha1.digestUpdate(new ByteArrayInputStream(ifdRnd));
			sha1.digestUpdate(new ByteArrayInputStream(ifd.id));

			// A mismatch means the card did not answer this session's challenge, so K_ICC is not
			// used.
			if (!sha1Digest.equals(sha1.digestFinal())) {
				throw new CardException("internal authentication failed: digest mismatch");
			}

		} catch (IOException ex) {
			throw new CardException(ex.getMessage(), ex);
		}
	}

	public boolean isDisableSPE() {
		return disableSPE;
	}

	protected void mseSetAuthenticationKey(int p1, byte[] chr)
			throws CardException {
		byte[] data = new byte[chr.length + 2];
		data[0] = (byte) 0x83;
		// The length is a single byte, so the CHR must be shorter than 128 bytes to remain a valid
		// short BER length.
		data[1] = (byte) chr.length;
		System.arraycopy(chr, 0, data, 2, chr.length);
		RequestAPDU mseSetReq = new RequestAPDU(0x00, 0x22, p1, 0xA4,
				data, false);
		ResponseAPDU mseSetRsp = getCardConnection().transmit(mseSetReq);
		if (!mseSetRsp.isOk()) {
			throw new CardException("IFD authentication failed, "
					+ "can't set authentication key "
					+ HexTools.bytesToHexString(chr) + " ("
					+ mseSetRsp.getSwString() + ")");
		}
	}

	/**
	 * Refer to ISO7816-8
	 * 
	 * @param p1
	 *            The P1 parameter of the MSE SET command.
	 * @param privateKeyRef
	 *            A byte array denoting the section and private key whithin
	 *            section or an empty byte aray.
	 * @param moduleN
	 *            The module N of the public key.
	 * @param publicKeyE
	 *            The exponent e of the public key.
	 * @throws CardApplicationException
	 */
	protected void mseSetAuthenticationKeyAndStore(int p1,
			byte[] privateKeyRef, byte[] moduleN, byte[] publicKeyE)
			throws CardApplicationException {
		// Drops the sign byte that BigInteger.toByteArray adds, so the card receives the raw
		// unsigned modulus and exponent.
		if (moduleN[0] == 0) {
			byte[] m = new byte[moduleN.length - 1];
			System.arraycopy(moduleN, 1, m, 0, m.length);
			moduleN = m;
		}
		if (publicKeyE[0] == 0) {
			byte[] m = new byte[publicKeyE.length - 1];
			System.arraycopy(publicKeyE, 1, m, 0, m.length);
			publicKeyE = m;
		}
		// control + private key reference
		TlvElement privateKeyDO = CrdoTools.createKeyRefPublic(privateKeyRef);
		// control + modulus
		TlvElement publicKeyModulusDO = new Iso7816BerElement(0x81, moduleN);
		// control + exponent
		TlvElement publicKeyExponentDO = new Iso7816BerElement(0x82, publicKeyE);
		// pubic key template
		TlvElement publicKeyDO = new Iso7816BerElement(0x7F49, ByteArrayTools
				.concat(publicKeyModulusDO.getEncoded(), publicKeyExponentDO
						.getEncoded()));
		RequestAPDU mseSetReq = new RequestAPDU(0x00, 0x22, p1, 0xA4,
				ByteArrayTools.concat(privateKeyDO.getEncoded(), publicKeyDO
						.getEncoded()), false);
		ResponseAPDU mseSetRsp;
		try {
			mseSetRsp = getCardConnection().transmit(mseSetReq);
		} catch (CardException ex) {
			throw new CardApplicationException(
					"IFD authentication failed, can't set and store authentication key "
							+ HexTools.bytesToHexString(privateKeyRef) + " ("
							+ ex.getMessage() + ")");
		}
		if (!mseSetRsp.isOk()) {
			throw new CardApplicationException(
					"IFD authentication failed, can't set and store authentication key "
							+ HexTools.bytesToHexString(privateKeyRef) + " ("
							+ mseSetRsp.getSwString() + ")");
		}
	}

	protected void mseSetSignatureKey(int p1, byte[] chr) throws CardException {
		byte[] data = new byte[chr.length + 2];
		data[0] = (byte) 0x83;
		data[1] = (byte) chr.length;
		System.arraycopy(chr, 0, data, 2, chr.length);
		RequestAPDU mseSetReq = new RequestAPDU(0x00, 0x22, p1, 0xB6,
				data, false);
		ResponseAPDU mseSetRsp = getCardConnection().transmit(mseSetReq);
		if (!mseSetRsp.isOk()) {
			throw new CardException("IFD authentication failed, "
					+ "can't set signature key "
					+ HexTools.bytesToHexString(chr)
					+ " (" + mseSetRsp.getSwString() + ")");
		}
	}

	/**
	 * Compute data = min(data, modulus - data).
	 * 
	 * @param key
	 * @param data
	 * @return The minimum of data and modulus - data.
	 */
	protected byte[] rsaApplyMin(RSAKey key, byte[] data) {
		BigInteger modulus = key.getModulus();
		// Integer division: for an odd modulus such as 11, mod_2 is 5, so 6 maps to 5 and 5 stays
		// 5; the result is always at most half the modulus.
		BigInteger mod_2 = modulus.divide(BigInteger.valueOf(2));
		BigInteger n = new BigInteger(1, data);
		if (n.compareTo(mod_2) > 0) {
			n = modulus.subtract(n);
		}
		// toByteArray is big-endian two's complement, so the result may start with a 0x00 sign
		// byte or be shorter than the modulus; rsaEncrypt receives it as is.
		return n.toByteArray();
	}

	protected byte[] rsaDecrypt(RSAPrivateKey privateKey, byte[] encData)
			throws CardException {
		try {
			cipherRsa.init(Cipher.DECRYPT_MODE, privateKey);
			return cipherRsa.doFinal(encData);
		} catch (Exception ex) {
			throw new CardException(ex.getMessage(), ex);
		}
	}

	protected byte[] rsaEncrypt(RSAPublicKey publicKey, byte[] decData)
			throws CardException {
		try {
			cipherRsa.init(Cipher.ENCRYPT_MODE, publicKey);
			return cipherRsa.doFinal(decData);
		} catch (Exception ex) {
			throw new CardException(ex.getMessage(), ex);
		}
	}

	protected byte[] rsaRemoveMin(RSAKey key, byte[] data) {
		// A low nibble of 0x0C marks the ISO 9796-2 trailer, so the value is already the direct
		// signature and is returned unchanged; otherwise the modulus minus the value is tried.
		if ((data[data.length - 1] & 0x0F) == 0x0C) {
			return data;
		}
		// Undoes rsaApplyMin on the card side: the card may send n - s instead of s, so
		// subtracting from the modulus recovers the candidate that ends in the 0x0C trailer
		// nibble.
		BigInteger n = key.getModulus().subtract(new BigInteger(1, data));
		byte[] result = n.toByteArray();

		// Both branches return the same array, so a value whose trailer check fails here still
		// reaches the ISO 9796-2 decoder, which is what rejects it.
		if ((result[result.length - 1] & 0x0F) == 0x0C) {
			return result;
		}
		return result;
	}

	public void setDisableSPE(boolean disableSPE) {
		this.disableSPE = disableSPE;
	}

	public void setEncryptMessageData(boolean encryptMessageData) {
		this.encryptMessageData = encryptMessageData;
	}

	public void startSecureMessaging() throws CardApplicationException {
		// Secure messaging turns on only after a successful authentication; stopping keeps the
		// session keys, so a restart skips the handshake.
		authenticate();
		active = true;
	}

	public void stopSecureMessaging() throws CardApplicationException {
		active = false;
	}

	/**
	 * Hold data relevant to an authenticated IFD.
	 * 
	 */
	public static class IFD {
		public RSAPrivateKey privateKey;

		public RSAPublicKey publicKey;

		public byte[] id;

		public byte[] cvc;

		public byte[] chr;

		public byte[] caCvc;

		public byte[] caChr;
	}
}
