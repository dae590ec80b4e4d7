/*
 * Builds a CMS key-agreement RecipientInfo for one recipient certificate. basicEncode reads the EC
 * domain parameters from the recipient's public key and generates a fresh key pair on them. It
 * passes the new private key's encoding through the supplied encryptor and hands the resulting
 * bytes to encodeKeyAgreeRecipientInfo. That method digests those bytes, uses the digest as the
 * key for the symmetric handler that wraps the content key, and assembles the originator key,
 * key-encryption algorithm and recipient identifier. The digester and handler come from init in
 * the constructor and can be replaced through the setters.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.cms.EncryptedKey;
import de.obvara.asn1.cms.KeyAgreeRecipientIdentifier;
import de.obvara.asn1.cms.KeyAgreeRecipientInfo;
import de.obvara.asn1.cms.KeyEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.OriginatorIdentifierOrKey;
import de.obvara.asn1.cms.OriginatorPublicKey;
import de.obvara.asn1.cms.RecipientEncryptedKey;
import de.obvara.asn1.cms.RecipientEncryptedKeys;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler;
import de.obvara.security.app.crypt.symmetric.common.SymmetricCryptHandlerRegistry;
import de.obvara.security.app.crypt.symmetric.common.SymmetricEncryptorException;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECKey;
import java.security.spec.ECParameterSpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

/**
 * pkcs7 recipientinfo strategy using keyagreement
 * 
 * 
 */
public class PKCS7RecipientInfoEncoderECDH extends
		CommonPKCS7RecipientInfoEncoder {

	/**
	 * Keyed by the OID found for the digester's algorithm; a digest OID without an entry yields
	 * null, which is passed unchanged to KeyEncryptionAlgorithmIdentifier.create.
	 */
	static private final Map<String, String> digestAlg2KeyAgreement = new HashMap<String, String>();

	static {
		// <digest algorithm oid, keyagreement oid>
		digestAlg2KeyAgreement.put("1.3.14.3.2.26",
				"1.3.133.16.840.63.0.2");
		digestAlg2KeyAgreement.put("2.16.840.1.101.3.4.2.4",
				"1.3.132.1.11.0");
		digestAlg2KeyAgreement.put("2.16.840.1.101.3.4.2.1",
				"1.3.132.1.11.1");
		digestAlg2KeyAgreement.put("2.16.840.1.101.3.4.2.2",
				"1.3.132.1.11.2");
		digestAlg2KeyAgreement.put("2.16.840.1.101.3.4.2.3",
				"1.3.132.1.11.3");
	}

	/**
	 * Its output is used directly as the wrapping key bytes; with init's SHA256 that is 32 bytes,
	 * matching the 256-bit key named in init.
	 */
	private IDigester digester;

	private ISymmetricCryptHandler cekEncryptor;

	public PKCS7RecipientInfoEncoderECDH() {
		super();
		// Because init runs here, a missing handler or digest algorithm fails at construction with
		// IllegalStateException, not later during encoding.
		init();
	}

	@Override
	protected RecipientInfo basicEncode(byte[] encodedContentKey,
			IEncryptor encryptor) throws EncryptorException {
		try {
			IX509PublicKeyCertificate cert = encryptor.getCertificate();
			// A certificate key that is not an ECKey makes getDomainParameters throw
			// IllegalArgumentException, which neither catch clause below handles.
			KeyPair keyPair = generateKeyPair(getDomainParameters(cert
					.getPublicKey()));
			PublicKey publicKey = keyPair.getPublic();
			// The bytes read back from the encryptor's locator become the secretKey argument that
			// encodeKeyAgreeRecipientInfo digests.
			byte[] privateKey = LocatorTools.getBytes(encryptor.encrypt(
					keyPair.getPrivate().getEncoded()).getLocator());
			RecipientInfo recipientInfo = RecipientInfo.FACTORY.createNew();
			recipientInfo.setKeyAgreeRecipientInfo(encodeKeyAgreeRecipientInfo(
					encodedContentKey, privateKey, encryptor.getCertificate(),
					publicKey));
			return recipientInfo;
		} catch (GeneralSecurityException e) {
			throw new EncryptorException(e);
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
	}

	protected KeyAgreeRecipientInfo encodeKeyAgreeRecipientInfo(
			byte[] encodedContentKey, byte[] secretKey,
			IX509PublicKeyCertificate recipientCertificate, PublicKey publicKey)
			throws EncryptorException {
		try {
			// calculate shared key
			IDigest digest = getDigester().digest(secretKey);
			// The digest's OID selects the key-encryption OID from the static map.
			String algorithmOID = DigestAlgorithm.lookupOID(digest
					.getAlgorithmName());
			byte[] sharedSecret = digest.getBytes();
			// Encrypt the contentKey
			ISymmetricCryptHandler encryptor = getCekEncryptor();
			// The SecretKeySpec takes the handler's own key algorithm name, so a handler set
			// through setCekEncryptor also determines how the digest bytes are typed as a key.
			IKeyEncryptedData cekEncryptedData = encryptor.encrypt(
					encodedContentKey, new SecretKeySpec(sharedSecret,
							encryptor.getKeyAlgorithm()));
			// assemble the keyagreeRecipientInfo
			KeyAgreeRecipientInfo keyAgreeRecipientInfo = KeyAgreeRecipientInfo.FACTORY
					.createNew();
			OriginatorIdentifierOrKey originatorIdentifierOrKey = OriginatorIdentifierOrKey.FACTORY
					.createNew();
			OriginatorPublicKey originatorPublicKey = OriginatorPublicKey.FACTORY
					.createNew();
			originatorPublicKey.setAlgorithm(AlgorithmIdentifier
					.create("1.2.840.10045.2.1"));
			// Only the generated public key is placed in the originator field.
			originatorPublicKey.setPublicKey(publicKey.getEncoded());
			originatorIdentifierOrKey.setOriginatorKey(originatorPublicKey);
			keyAgreeRecipientInfo.setOriginator(originatorIdentifierOrKey);
			KeyEncryptionAlgorithmIdentifier keyEncryptionAlgorithm = KeyEncryptionAlgorithmIdentifier
					.create(digestAlg2KeyAgreement.get(algorithmOID));
			// The wrap algorithm OID reported by the encrypted data is nested as the parameters of
			// the key-encryption identifier.
			keyEncryptionAlgorithm.setParameters(AlgorithmIdentifier
					.create(cekEncryptedData.getAlgorithmOID()));
			keyAgreeRecipientInfo.setKeyEncryptionAlgorithm(keyEncryptionAlgorithm);
			RecipientEncryptedKeys keys = RecipientEncryptedKeys.FACTORY.createNew();
			RecipientEncryptedKey recipientEncryptedKey = RecipientEncryptedKey.FACTORY.createNew();
			KeyAgreeRecipientIdentifier keyAgreeRecipientIdentifier = KeyAgreeRecipientIdentifier.FACTORY.createNew();
			// The recipient is identified by issuer and serial number taken from its certificate
			// through the inherited helper.
			keyAgreeRecipientIdentifier.setIssuerAndSerialNumber(encodeIssuerAndSerialNumber(recipientCertificate));
			recipientEncryptedKey.setRid(keyAgreeRecipientIdentifier);
			recipientEncryptedKey.setEncryptedKey(EncryptedKey.create(LocatorTools.getBytes(cekEncryptedData.getLocator())));
			// Exactly one RecipientEncryptedKey is added, so each call covers a single recipient.
			keys.add(recipientEncryptedKey);
			keyAgreeRecipientInfo.setRecipientEncryptedKeys(keys);
			return keyAgreeRecipientInfo;
		} catch (SymmetricEncryptorException e) {
			throw new EncryptorException(e);
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
	}

	protected KeyPair generateKeyPair(ECParameterSpec domainParams)
			throws GeneralSecurityException {
		// we use the bouncycastle provider directly ..
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "BC");
		// The new key pair uses the same curve parameters as the recipient's key, with a fresh
		// random source per call.
		kpg.initialize(domainParams, CryptoTools.createSecureRandom());
		return kpg.generateKeyPair();
	}

	public ISymmetricCryptHandler getCekEncryptor() {
		return cekEncryptor;
	}

	public IDigester getDigester() {
		return digester;
	}

	/**
	 * Only keys implementing ECKey yield parameters; any other key, including null, ends in
	 * IllegalArgumentException.
	 */
	protected ECParameterSpec getDomainParameters(Key key) {
		if (key instanceof ECKey) {
			return ((ECKey) key).getParams();
		} else {
			throw new IllegalArgumentException("Cannot extract domain params");
		}
	}

	protected void init() {
		// CEK encoder: AES-256 key wrap (id-aes256-wrap)
		String keyAgreeAlgorithmOID = "2.16.840.1.101.3.4.1.45";
		// The registry returns null when no handler supports the OID, which the check below turns
		// into an IllegalStateException.
		cekEncryptor = SymmetricCryptHandlerRegistry.get().lookupHandler(
				keyAgreeAlgorithmOID);
		if (cekEncryptor == null) {
			throw new IllegalStateException("Missing crypt support for algorithm " + keyAgreeAlgorithmOID + ". Please make sure the JEC Unlimited Strength Jurisdiction Policy Files are installed in the Java VM.");
		}
		try {
			// A NoSuchAlgorithmException for this name is rethrown unchecked, so construction
			// cannot complete without it.
			digester = DigestTools.createDigester("SHA256"); 
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Replaces the handler chosen by init; passing null leaves encodeKeyAgreeRecipientInfo to fail
	 * with NullPointerException when it calls encrypt.
	 */
	public void setCekEncryptor(ISymmetricCryptHandler cekEncryptor) {
		this.cekEncryptor = cekEncryptor;
	}

	/**
	 * Replaces the SHA256 digester; its output length must fit the key algorithm of the current
	 * cekEncryptor.
	 */
	public void setDigester(IDigester digester) {
		this.digester = digester;
	}

}
