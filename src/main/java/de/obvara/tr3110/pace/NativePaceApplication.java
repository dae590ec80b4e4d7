/*
 * Runs PACE against a card and, on success, wraps the card transmitter in a secure messaging
 * sender keyed with the derived session keys. performSetUp reads the card's PACEInfo entries to
 * choose protocol, version and parameter id, then builds the domain parameters, key agreement
 * function and key derivation function. perform then sends MSE Set AT and four General
 * Authenticate steps (nonce, mapping, ephemeral keys, tokens), derives the session keys and checks
 * the card's token. Each step reads fields set by the step before, so they must run in that order.
 * establishPaceChannel feeds the inputs in, calls perform and packs the result code, MSE status,
 * EF.CardAccess and, for terminal authentication, the CARs and compressed card key into one little
 * endian byte record.
 */
package de.obvara.tr3110.pace;

import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.sm.SecureMessaging;
import de.obvara.security.smartcard.iso.sm.SecureMessagingSender;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.cmd.ICmdGeneralAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;
import de.obvara.tr3110.asn1.CryptographicMechanismReference;
import de.obvara.tr3110.asn1.DynamicAuthenticationData;
import de.obvara.tr3110.asn1.PACEInfo;
import de.obvara.tr3110.asn1.PrivateKeyReference;
import de.obvara.tr3110.asn1.PublicKey;
import de.obvara.tr3110.asn1.PublicKeyReference;
import de.obvara.tr3110.common.CommonTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.util.Arrays;

/**
 * An application interface to access PACE (Password Authenticated Connection
 * Establishment) implemented natively.
 *
 */
public class NativePaceApplication extends CardApplicationAdapter implements
		IPaceApplication {

	private static final ILogger Log = de.obvara.tr3110.pace.PACKAGE.Log;

	/**
	 * Tags for the data objects inside DynamicAuthenticationData, used with addDataObject and
	 * getDataObject. The terminal sends tags 1, 3 and 5. The card's responses are read for tags 0,
	 * 2, 4, 6, 7 and 8.
	 */
	protected static final int DO_NONCE = 0;

	protected static final int DO_MAPPED_ICC = 2;

	protected static final int DO_MAPPED_IFD = 1;

	protected static final int DO_CAR_PREV = 8;

	protected static final int DO_CAR_CUR = 7;

	protected static final int DO_TOKEN_ICC = 6;

	protected static final int DO_TOKEN_IFD = 5;

	protected static final int DO_ID_ICC = 4;

	protected static final int DO_PK_IFD = 3;

	/**
	 * Algorithm name requested from the Bouncy Castle provider in macData for every protocol that
	 * does not end in ".1".
	 */
	protected static final String MAC_AESCMAC = "aescmac";

	protected static final String PROVIDER_BC = "BC";

	protected static final String DIGEST_SHA_1 = "SHA-1";

	/**
	 * Charset used to turn the PIN string into bytes before the optional SHA-1 hash in
	 * getPinBytes.
	 */
	protected static final String ENCODING_ISO8859_1 = "ISO8859-1";

	protected static final String KEY_AES = "AES";

	protected static final String KEY_3DES = "DESede";

	protected static final String CIPHER_3DES_CBC_NO_PADDING = "DESede/CBC/NoPadding";

	protected static final String MAC_3DES_RETAIL = "ISO9797ALG3WITHISO7816-4PADDING";

	protected static final String CIPHER_AES_CBC_NO_PADDING = "AES/CBC/NoPadding";

	/**
	 * Protocol suffixes choose the key derivation function: ".1" gives 3DES-112, ".2" AES-128,
	 * ".3" AES-192, ".4" AES-256. Only ".1" switches decryptNonce and macData to 3DES; every other
	 * suffix uses AES.
	 */
	protected static final String PROTOCOL_SUFFIX_4 = ".4";

	protected static final String PROTOCOL_SUFFIX_3 = ".3";

	protected static final String PROTOCOL_SUFFIX_2 = ".2";

	protected static final String PROTOCOL_SUFFIX_1 = ".1";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * P1 of the MSE Set AT command. cmdMseSetAT pairs it with P2 0xA4.
	 */
	protected static final int P1_PACE = 0xC1;

	private IPinInfo pinInfo;

	private String protocol;

	private int version;

	private Integer parameterId;

	private DomainParameters domainParameters;

	private KeyDerivationFunction keyDerivationFunction;

	private KeyAgreementFunction keyAgreementFunction;

	private byte[] keyBytesEnc;

	private byte[] keyBytesMac;

	private byte[] tokenIcc;

	private byte[] carCur;

	private byte[] carPrev;

	/**
	 * Status word of the last MSE Set AT response. writeOutData writes it as the first two bytes
	 * of the output data.
	 */
	private int statusMseSetAT = 0;

	/**
	 * Stays 0 unless setResultCode is called. establishPaceChannel writes it as the leading 4
	 * little endian bytes of the output.
	 */
	private int resultCode = 0;

	private byte[] chat;
	private byte[] certificateDescription;

	/**
	 * Reads keyBytesEnc, keyBytesMac and the key derivation function from this instance on every
	 * call, not when it is created. It therefore only works after performCreateSessionKeys has
	 * stored the keys; perform hands it to the SecureMessagingSender at that point.
	 */
	private final SecureMessaging.IAlgorithmFactory algorithmFactory = new SecureMessaging.IAlgorithmFactory() {

		@Override
		public Cipher createCipher(int mode, byte[] keySsc)
				throws GeneralSecurityException {
			return getKeyDerivationFunction().createCipher(mode, keySsc,
					getKeyBytesEnc());
		}

		@Override
		public Mac createMac(byte[] data) throws GeneralSecurityException {
			return getKeyDerivationFunction().createMac(data, getKeyBytesMac());
		}

		@Override
		public int getCipherBlockLength() {
			return getKeyDerivationFunction().getCipherBlockLength();
		}

		@Override
		public int getMacBlockLength() {
			return getKeyDerivationFunction().getMacBlockLength();
		}

	};

	/**
	 * Sends one General Authenticate step. cla marks the request as chained: the nonce, mapping
	 * and ephemeral key steps pass true, and only the final token exchange passes false to end the
	 * chain.
	 */
	protected ResponseAPDU cmdGeneralAuthenticate(byte[] data, boolean cla)
			throws CardApplicationException {
		ICmdGeneralAuthenticate cmd = getCommand(ICmdGeneralAuthenticate.class);
		RequestAPDU request = cmd.create(data);
		request.setChainedRequest(cla);
		ResponseAPDU response = sendRequest(cmd, request);
		return response;
	}

	/**
	 * Builds the MSE Set AT command raw and sends it with transmit. The status word is stored
	 * before any check, so it is recorded even when checkResponse throws.
	 */
	protected ResponseAPDU cmdMseSetAT(byte[] data)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		RequestAPDU request = cmd.createRaw(P1_PACE, 0xA4, data);
		ResponseAPDU response = transmit(request);
		setStatusMseSetAT(response.getSw());
		// Responses with SW1 0x63 and 0x9000 pass without a check. For example 0x63C2 is kept and
		// returned, while 0x6A80 goes to checkResponse.
		if (response.getSw1() != 0x63 && response.getSw() != 0x9000) {
			// signal everything but ignored errors
			getCardProduct().checkResponse(request, response);
		}
		return response;
	}

	/**
	 * Parses the raw CHAT bytes supplied through establishPaceChannel into the ASN.1 template sent
	 * in MSE Set AT.
	 */
	protected CertificateHolderAuthorizationTemplate createCertificateHolderAuthorizationTemplate()
			throws IOException {
		CertificateHolderAuthorizationTemplate answer = (CertificateHolderAuthorizationTemplate) ASN1BasedTools
				.create(CertificateHolderAuthorizationTemplate.FACTORY,
						getChat());
		return answer;
	}

	protected CryptographicMechanismReference createCryptographicMechanismReference() {
		CryptographicMechanismReference answer = (CryptographicMechanismReference) CryptographicMechanismReference.FACTORY
				.createNew();
		answer.setProtocol(getProtocol());
		return answer;
	}

	/**
	 * Chooses the derivation function by protocol suffix; for example a protocol ending in ".2"
	 * yields the AES-128 variant. A GeneralSecurityException from the constructor is wrapped, and
	 * a protocol matching no suffix falls through to the "not supported" exception.
	 */
	protected KeyDerivationFunction createKeyDerivationFunction()
			throws CardApplicationException {
		try {
			if (getProtocol().endsWith(PROTOCOL_SUFFIX_1)) {
				Log.log(Level.DEBUG,
						"Native PACE create KeyDerivationFunction3DES112");
				return new KeyDerivationFunction3DES112();
			} else if (getProtocol().endsWith(PROTOCOL_SUFFIX_2)) {
				Log.log(Level.DEBUG,
						"Native PACE create KeyDerivationFunctionAES128");
				return new KeyDerivationFunctionAES128();
			} else if (getProtocol().endsWith(PROTOCOL_SUFFIX_3)) {
				Log.log(Level.DEBUG,
						"Native PACE create KeyDerivationFunctionAES192");
				return new KeyDerivationFunctionAES192();
			} else if (getProtocol().endsWith(PROTOCOL_SUFFIX_4)) {
				Log.log(Level.DEBUG,
						"Native PACE create KeyDerivationFunctionAES256");
				return new KeyDerivationFunctionAES256();
			}
		} catch (GeneralSecurityException e) {
			throw CardApplicationException.create("PACE key derivation for "
					+ getProtocol() + " failed", e);
		}
		throw new CardApplicationException("PACE key derivation for "
				+ getProtocol() + " not supported");
	}

	/**
	 * Derives from the shared secret z with a null second argument; only the counter separates
	 * this key from the MAC key.
	 */
	protected byte[] createKeyEncryption(byte[] z)
			throws GeneralSecurityException {
		// counter 1: encryption key
		return getKeyDerivationFunction().deriveKey(z, null, 1);
	}

	protected byte[] createKeyMac(byte[] z) throws GeneralSecurityException {
		// counter 2: mac key
		return getKeyDerivationFunction().deriveKey(z, null, 2);
	}

	/**
	 * Sets the private key reference to the standardized parameter id read in performSetUp, so it
	 * must run after set up.
	 */
	protected PrivateKeyReference createPrivateKeyReferences() {
		PrivateKeyReference answer = (PrivateKeyReference) PrivateKeyReference.FACTORY
				.createNew();
		// we derive the reference from the parameterid
		answer.setReference(getParameterId());
		return answer;
	}

	/**
	 * Sets the public key reference to the reference of the PIN chosen by the caller. The same
	 * reference decides in getPinBytes whether the password is hashed.
	 */
	protected PublicKeyReference createPublicKeyReference() {
		PublicKeyReference answer = (PublicKeyReference) PublicKeyReference.FACTORY
				.createNew();
		answer.setReference(getPinInfo().getReference());
		return answer;
	}

	/**
	 * Decrypt the nonce received from the PICC.
	 * 
	 * @param data
	 *            The encrypted nonce
	 * @return decrypted nonce
	 * @throws GeneralSecurityException
	 * @throws CardApplicationException
	 */
	protected byte[] decryptNonce(byte[] data) throws GeneralSecurityException,
			CardApplicationException {
		// counter 3: key derived from the password
		byte[] keybytesPi = getKeyDerivationFunction().deriveKey(getPinBytes(),
				null, 3);

		// 3DES is used for a protocol ending in ".1", AES otherwise. The IV is all zero, one
		// cipher block long.
		boolean tdes = getProtocol().endsWith(PROTOCOL_SUFFIX_1);
		// 3DES is requested from the Bouncy Castle provider, while AES uses the default provider
		// lookup.
		Cipher cipher = tdes ? Cipher.getInstance(CIPHER_3DES_CBC_NO_PADDING,
				PROVIDER_BC) : Cipher.getInstance(CIPHER_AES_CBC_NO_PADDING);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keybytesPi,
				tdes ? KEY_3DES : KEY_AES), new IvParameterSpec(
				new byte[cipher.getBlockSize()]));

		// With NoPadding the encrypted nonce must be a whole number of cipher blocks, otherwise
		// doFinal throws and perform wraps the error.
		return cipher.doFinal(data);
	}

	/**
	 * Removes one layer only: the transmitter installed by perform is replaced by the one it
	 * wraps. Any other transmitter is left unchanged.
	 */
	@Override
	public void destroyPaceChannel() throws CardApplicationException {
		// if there is a SecureMessagingSender in the transmit chain we reset
		// the context transmitter to be its delegate.
		ICardTransmitter transmitter = getCardTransmitter();
		if (transmitter instanceof SecureMessagingSender) {
			setCardTransmitter(((SecureMessagingSender) transmitter)
					.getCardTransmitter());
		}
	}

	/**
	 * A null or empty PIN leaves the stored authentication PIN untouched, so getPinBytes prompts
	 * the user later. The result has the layout: 4-byte little endian result code, 2-byte little
	 * endian length, then the writeOutData bytes. For example a 40-byte body with result code 0
	 * starts with 00 00 00 00 28 00.
	 */
	@Override
	public PaceOutputEstablishChannel establishPaceChannel(
			PaceInputEstablishChannel in) throws CardApplicationException {
		setPinInfo(in.getPinInfo());
		setChat(in.getChat());
		if (in.getPin() != null && in.getPin().length > 0) {
			setAuthenticationPin(Secret.hide(in.getPin()));
		}
		setCertificateDescription(in.getCertificateDescription());
		// Any failure in perform throws here, so no output record is built for a failed run.
		perform();
		try {
			ByteArrayOutputStream prebuffer = new ByteArrayOutputStream();
			writeOutData(prebuffer);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// The length prefix covers only the writeOutData bytes, which is why they are first
			// collected in a separate buffer.
			ByteArrayTools.writeLittleEndian(buffer, getResultCode(), 4);
			ByteArrayTools.writeLittleEndian(buffer, prebuffer.size(), 2);
			buffer.write(prebuffer.toByteArray());
			PaceOutputEstablishChannel out = new PaceOutputEstablishChannel(
					buffer.toByteArray());
			return out;
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return getPinInfo();
	}

	protected byte[] getCarCur() {
		return carCur;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IPaceApplication.class;
	}

	protected byte[] getCarPrev() {
		return carPrev;
	}

	protected byte[] getCertificateDescription() {
		return certificateDescription;
	}

	public byte[] getChat() {
		return chat;
	}

	protected DomainParameters getDomainParameters() {
		return domainParameters;
	}

	protected KeyAgreementFunction getKeyAgreementFunction() {
		return keyAgreementFunction;
	}

	protected byte[] getKeyBytesEnc() {
		return keyBytesEnc;
	}

	protected byte[] getKeyBytesMac() {
		return keyBytesMac;
	}

	protected KeyDerivationFunction getKeyDerivationFunction() {
		return keyDerivationFunction;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "PaceApp";
	}

	protected Integer getParameterId() {
		return parameterId;
	}

	/**
	 * Uses the preset PIN or prompts for one, and treats an empty answer as a cancel. The PIN is
	 * encoded as ISO8859-1. For reference 1 it is replaced by its 20-byte SHA-1 digest, and other
	 * references are used as raw bytes. Errors inside the try are wrapped as
	 * CardApplicationException.
	 */
	protected byte[] getPinBytes() throws CardApplicationException {
		Secret pin = getAuthenticationPin();
		if (CryptoTools.isEmpty(pin)) {
			// ask if pin not preset
			pin = queryPin(MessageTools.createMessage(
					"", "PACE authentication", new Object[]{}), //$NON-NLS-1$
					getAuthenticationPromptExpanded(false));
		}
		if (CryptoTools.isEmpty(pin)) {
			throw new CardAuthenticationCanceledException();
		}
		try {
			byte[] answer = pin.getString().getBytes(ENCODING_ISO8859_1);
			// only the password with reference 1 is hashed
			if (getPinInfo().getReference() == 1) {
				answer = MessageDigest.getInstance(DIGEST_SHA_1).digest(
						answer);
			}
			return answer;
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	protected String getProtocol() {
		return protocol;
	}

	protected int getResultCode() {
		return resultCode;
	}

	protected int getStatusMseSetAT() {
		return statusMseSetAT;
	}

	/**
	 * An authentication token is the truncated MAC over the DER encoding of an ephemeral public
	 * key. Callers set the key's identifier to the protocol first so that it becomes part of the
	 * encoding.
	 */
	protected byte[] getToken(byte[] keyBytesMac, PublicKey publicKey)
			throws GeneralSecurityException, IOException {
		return macData(keyBytesMac, publicKey.getDEREncoded());
	}

	public int getVersion() {
		return version;
	}

	@Override
	public boolean isNative() {
		return true;
	}

	/**
	 * Terminal authentication is assumed exactly when a non-empty CHAT was supplied. It decides
	 * whether writeOutData adds the CARs and the compressed card key.
	 */
	protected boolean isTerminalAuthentication() {
		return getChat() != null && getChat().length > 0;
	}

	/**
	 * Uses a 3DES retail MAC for ".1" protocols and AES-CMAC otherwise, both from Bouncy Castle,
	 * keyed with the given bytes.
	 */
	protected byte[] macData(byte[] keyBytes, byte[] data)
			throws GeneralSecurityException {
		boolean tdes = getProtocol().endsWith(PROTOCOL_SUFFIX_1);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, tdes ? KEY_3DES
				: KEY_AES);
		Mac mac = Mac.getInstance(tdes ? MAC_3DES_RETAIL : MAC_AESCMAC,
				PROVIDER_BC);
		mac.init(keySpec);
		// The MAC output is cut to its first 8 bytes, e.g. 16 bytes from AES-CMAC become 8, which
		// is the token length used for the authentication tokens.
		return Arrays.copyOf(mac.doFinal(data), 8);
	}

	/**
	 * Perform PACE according to the PACE specification.
	 */
	public void perform() throws CardApplicationException {
		// Order matters: set up fills the protocol and functions, MSE needs the parameter id, the
		// mapping needs the decrypted nonce, and session keys need the shared secret from the
		// ephemeral key exchange. Tokens need the MAC key, and the channel is only installed once
		// the card token has checked out.
		try {
			performSetUp();
			performSetSecurityEnvironment();
			performRequestNonce();
			performMapNonce();
			performExchangeEphemeralKeys();
			performCreateSessionKeys();
			performExchangeTokens();
			performCheckToken();
			// From here on all commands through this application go through secure messaging with
			// 8-byte checksums until destroyPaceChannel unwraps it.
			SecureMessagingSender transmitter = new SecureMessagingSender(
					getCardTransmitter());
			transmitter.setAlgorithmFactory(algorithmFactory);
			transmitter.setChecksumLength(8);
			setCardTransmitter(transmitter);
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * Recomputes the token the card should have sent, a MAC over the terminal's own ephemeral
	 * public key. It compares this with the token stored by performExchangeTokens, and a missing
	 * card token also fails the comparison.
	 */
	protected void performCheckToken() throws GeneralSecurityException,
			IOException, CardApplicationException {
		PublicKey publicKey = getKeyAgreementFunction().getIfdEphemeralPublicKeyASN1();
		publicKey.setIdentifier(getProtocol());
		byte[] tokenIfd = getToken(getKeyBytesMac(), publicKey);
		if (!Arrays.areEqual(tokenIcc, tokenIfd)) {
			// authentication failed
			throw new CardApplicationException("authentication failed");
		}
	}

	/**
	 * The shared secret is only available after performExchangeEphemeralKeys has passed the card's
	 * ephemeral key to the key agreement function.
	 */
	protected void performCreateSessionKeys() throws GeneralSecurityException {

		byte[] z = getKeyAgreementFunction().getSharedSecret();

		setKeyBytesEnc(createKeyEncryption(z));
		setKeyBytesMac(createKeyMac(z));
	}

	/**
	 * Sends the terminal's ephemeral public key as tag 3. The card's ephemeral public key is read
	 * from tag 4 of the response and stored in the key agreement function for the shared secret.
	 */
	protected void performExchangeEphemeralKeys()
			throws GeneralSecurityException, CardApplicationException,
			IOException {
		// send PK.IFD.AT
		byte[] data = getKeyAgreementFunction().getIfdEphemeralPublicKeyData();
		DynamicAuthenticationData request = (DynamicAuthenticationData) DynamicAuthenticationData.FACTORY
				.createNew();
		request.addDataObject(DO_PK_IFD, data);
		Log.log(Level.DEBUG,
				"NativePace authenticate key agreement (general authenticate)");
		ResponseAPDU response = cmdGeneralAuthenticate(request.getDEREncoded(),
				true);
		DynamicAuthenticationData responseData = (DynamicAuthenticationData) ASN1BasedTools.create(
				DynamicAuthenticationData.FACTORY, response.getData());
		byte[] dataObject = responseData.getDataObject(DO_ID_ICC);
		getKeyAgreementFunction().setIccEphemeralPublicKey(dataObject);
	}

	/**
	 * The local tokenIcc here is the terminal's token, a MAC over the card's ephemeral key, sent
	 * as tag 5. The field of the same name is then filled from tag 6 of the response for
	 * performCheckToken. This is the last General Authenticate, so the request is sent unchained.
	 */
	protected void performExchangeTokens() throws GeneralSecurityException,
			IOException, CardApplicationException {
		PublicKey publicKey = getKeyAgreementFunction()
				.getIccEphemeralPublicKeyASN1();
		publicKey.setIdentifier(getProtocol());
		byte[] tokenIcc = getToken(getKeyBytesMac(), publicKey);
		DynamicAuthenticationData request = (DynamicAuthenticationData) DynamicAuthenticationData.FACTORY
				.createNew();
		request.addDataObject(DO_TOKEN_IFD, tokenIcc);
		Log.log(Level.DEBUG,
				"NativePace exchange tokens (general authenticate)");
		ResponseAPDU response = cmdGeneralAuthenticate(request.getDEREncoded(),
				false);
		DynamicAuthenticationData responseData = (DynamicAuthenticationData) ASN1BasedTools.create(
				DynamicAuthenticationData.FACTORY, response.getData());
		this.tokenIcc = responseData.getDataObject(DO_TOKEN_ICC);
		this.carCur = responseData.getDataObject(DO_CAR_CUR);
		if (this.carCur == null) {
			// a missing CAR is treated as empty
			this.carCur = new byte[]{};
		}
		// A missing previous CAR is also replaced by an empty array, so writeOutData can always
		// write a length byte.
		this.carPrev = responseData.getDataObject(DO_CAR_PREV);
		if (this.carPrev == null) {
			this.carPrev = new byte[]{};
		}
	}

	/**
	 * Sends the terminal's mapping public key as tag 1 and passes the card's mapping key from tag
	 * 2 to the key agreement function. This mapping relies on the nonce set in
	 * performRequestNonce.
	 */
	protected void performMapNonce() throws GeneralSecurityException,
			CardApplicationException, IOException {
		byte[] data = getKeyAgreementFunction().getIfdMappingPublicKeyData();
		DynamicAuthenticationData request = (DynamicAuthenticationData) DynamicAuthenticationData.FACTORY
				.createNew();
		request.addDataObject(DO_MAPPED_IFD, data);
		Log.log(Level.DEBUG, "NativePace map nonce (general authenticate)");
		ResponseAPDU response = cmdGeneralAuthenticate(request.getDEREncoded(),
				true);
		DynamicAuthenticationData responseData = (DynamicAuthenticationData) ASN1BasedTools.create(
				DynamicAuthenticationData.FACTORY, response.getData());
		byte[] dataObject = responseData.getDataObject(DO_MAPPED_ICC);
		getKeyAgreementFunction().setIccMappingPublicKey(dataObject);
	}

	/**
	 * The first General Authenticate carries an empty data object. The card answers with the
	 * encrypted nonce in tag 0, which is decrypted with the password key and handed to the key
	 * agreement function.
	 */
	protected void performRequestNonce() throws CardApplicationException,
			IOException, GeneralSecurityException {
		DynamicAuthenticationData request = (DynamicAuthenticationData) DynamicAuthenticationData.FACTORY
				.createNew();
		Log.log(Level.DEBUG, "NativePace request nonce");
		ResponseAPDU response = cmdGeneralAuthenticate(request.getDEREncoded(),
				true);
		DynamicAuthenticationData responseData = (DynamicAuthenticationData) ASN1BasedTools.create(
				DynamicAuthenticationData.FACTORY, response.getData());
		byte[] encryptedNonce = responseData.getDataObject(DO_NONCE);
		byte[] nonce = decryptNonce(encryptedNonce);
		getKeyAgreementFunction().setNonce(nonce);
	}

	/**
	 * Encodes the references in this order: mechanism, public key, CHAT, private key. The
	 * command's status word is kept for the output even when SW1 is 0x63.
	 */
	protected void performSetSecurityEnvironment() throws IOException,
			CardApplicationException {
		CryptographicMechanismReference refCryptographicMechanism = createCryptographicMechanismReference();
		PublicKeyReference refPublicKey = createPublicKeyReference();
		PrivateKeyReference refPrivateKey = createPrivateKeyReferences();
		CertificateHolderAuthorizationTemplate refCertificateHolderAuthorizationTemplate = createCertificateHolderAuthorizationTemplate();
		byte[] arg = ASN1Tools
				.toByteArray(new ASN1Encodable[]{
						refCryptographicMechanism, refPublicKey,
						refCertificateHolderAuthorizationTemplate,
						refPrivateKey});
		Log.log(Level.DEBUG, "NativePace mse set AT");
		cmdMseSetAT(arg);
	}

	/**
	 * Each PACEInfo overwrites the protocol, version and parameter id, so the last entry wins.
	 * setVersion throws on any entry whose version is not 2. With no entries, or without a
	 * standardized parameter id, the parameter id stays null and set up fails.
	 */
	protected void performSetUp() throws CardApplicationException, IOException {
		for (PACEInfo paceInfo : CommonTools.getSecurityInfos(
				getCardProduct(), getCardConnection()).getPACEInfos()) {
			setProtocol(paceInfo.getProtocol());
			setVersion(paceInfo.getVersion());
			setParameterId(paceInfo.getParameterId());
		}
		if (getParameterId() != null) {
			// The domain parameters must exist before the key agreement function is created from
			// them. The protocol must be set before the key derivation function is chosen by its
			// suffix.
			domainParameters = DomainParameters.create(getParameterId());
			setKeyAgreementFunction(getDomainParameters()
					.createKeyAgreementFunction());
			setKeyDerivationFunction(createKeyDerivationFunction());
		} else {
			throw new CardApplicationException(
					"PACE with explicit domain parameters not supported");
		}
	}

	public void setCertificateDescription(byte[] certificateDescription) {
		this.certificateDescription = certificateDescription;
	}

	public void setChat(byte[] chat) {
		this.chat = chat;
	}

	protected void setDomainParameters(DomainParameters domainParameters) {
		this.domainParameters = domainParameters;
	}

	protected void setKeyAgreementFunction(
			KeyAgreementFunction keyAgreementFunction) {
		this.keyAgreementFunction = keyAgreementFunction;
	}

	protected void setKeyBytesEnc(byte[] keyBytesEnc) {
		this.keyBytesEnc = keyBytesEnc;
	}

	protected void setKeyBytesMac(byte[] keyBytesMac) {
		this.keyBytesMac = keyBytesMac;
	}

	protected void setKeyDerivationFunction(
			KeyDerivationFunction keyDerivationFunction) {
		this.keyDerivationFunction = keyDerivationFunction;
	}

	protected void setParameterId(Integer parameterId) {
		Log.log(Level.DEBUG, "NativePace parameterId:" + parameterId);
		this.parameterId = parameterId;
	}

	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

	protected void setProtocol(String oid) {
		Log.log(Level.DEBUG, "NativePace protocol:" + oid);
		this.protocol = oid;
	}

	protected void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	protected void setStatusMseSetAT(int statusMseSetAT) {
		this.statusMseSetAT = statusMseSetAT;
	}

	/**
	 * Only version 2 is accepted. Any other value throws before the field is changed.
	 */
	protected void setVersion(int version) throws CardApplicationException {
		if (version != 2) {
			throw new CardApplicationException("PACE version " + version
					+ " not supported");
		}
		Log.log(Level.DEBUG, "NativePace version:" + version);
		this.version = version;
	}

	@Override
	public boolean supportsDestroy() throws CardApplicationException {
		return true;
	}

	@Override
	public boolean supportsEid() throws CardApplicationException {
		return true;
	}

	@Override
	public boolean supportsESign() throws CardApplicationException {
		return true;
	}

	@Override
	public boolean supportsPace() throws CardApplicationException {
		return true;
	}

	/**
	 * Layout: 2-byte MSE status, then the EF.CardAccess length in 2 bytes followed by its content.
	 * With terminal authentication the current and previous CARs follow, each behind a 1-byte
	 * length, then the compressed card ephemeral key behind a 2-byte length. All lengths are
	 * little endian.
	 */
	protected void writeOutData(ByteArrayOutputStream buffer)
			throws IOException, CardApplicationException {
		ByteArrayTools.writeLittleEndian(buffer, getStatusMseSetAT(), 2);
		byte[] data = CommonTools.getEFCardAccess(getCardProduct(),
				getCardConnection());
		ByteArrayTools.writeLittleEndian(buffer, data.length, 2);
		buffer.write(data);
		// The CAR fields are only set by performExchangeTokens, which perform always runs before
		// this output is written.
		if (isTerminalAuthentication()) {
			ByteArrayTools.writeLittleEndian(buffer, getCarCur().length, 1);
			buffer.write(getCarCur());
			ByteArrayTools.writeLittleEndian(buffer, getCarPrev().length, 1);
			buffer.write(getCarPrev());
			data = getKeyAgreementFunction()
					.getIccEphemeralPublicKeyCompressed();
			ByteArrayTools.writeLittleEndian(buffer, data.length, 2);
			buffer.write(data);
		}
	}

}
