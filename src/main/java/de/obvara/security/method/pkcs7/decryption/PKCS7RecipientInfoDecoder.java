/*
 * Recovers the content encryption key from a CMS RecipientInfo. decode handles two variants and
 * rejects any other. For key transport, the encrypted key and its key-encryption algorithm go
 * straight to the IDecryptor. For key agreement, the originator's public key goes to the
 * IDecryptor through basicDecodeKeyAgree to get shared key material. That material is hashed, and
 * the digest becomes the key that unwraps the first recipient's encrypted key through the
 * symmetric handler registered for the wrap algorithm.
 */
package de.obvara.security.method.pkcs7.decryption;

import de.obvara.asn1.cms.KeyAgreeRecipientInfo;
import de.obvara.asn1.cms.KeyTransRecipientInfo;
import de.obvara.asn1.cms.OriginatorIdentifierOrKey;
import de.obvara.asn1.cms.OriginatorPublicKey;
import de.obvara.asn1.cms.RecipientEncryptedKey;
import de.obvara.asn1.cms.RecipientEncryptedKeys;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.crypt.KeyEncryptedData;
import de.obvara.security.app.crypt.symmetric.common.SymmetricCryptHandlerRegistry;
import de.obvara.security.app.crypt.symmetric.common.SymmetricDecryptorException;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * <p>
 * Decodes the content encryption key from a CMS {@link RecipientInfo} using an
 * {@link IDecryptor}.
 * 
 */
@SuppressWarnings("restriction")
public class PKCS7RecipientInfoDecoder {
	/**
	 * Reads the decryptor's whole result as bytes through its locator, and rethrows an IOException
	 * as SecurityApplicationException with the same message.
	 */
	protected byte[] basicDecodeKeyAgree(EncryptedData keyMaterial,
			IDecryptor decryptor) throws SecurityApplicationException {
		try {
			return LocatorTools.getBytes(decryptor.decrypt(keyMaterial)
					.getLocator());
		} catch (IOException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	public byte[] decode(RecipientInfo recipientInfo, IDecryptor decryptor)
			throws SecurityApplicationException, IOException {
		// Key transport is tested before key agreement; a RecipientInfo that is neither ends in
		// the exception below.
		if (recipientInfo.isKeyTransRecipientInfo()) {
			return decodeRecipientInfo(recipientInfo.getKeyTransRecipientInfo(),
					decryptor);
		}
		if (recipientInfo.isKeyAgreeRecipientInfo()) {
			return decodeRecipientInfo(
					recipientInfo.getKeyAgreeRecipientInfo(), decryptor);
		}
		throw new SecurityApplicationException("RecipientInfo type not supported");
	}

	protected byte[] decodeRecipientInfo(
			KeyAgreeRecipientInfo recipientInfo, IDecryptor decryptor)
			throws SecurityApplicationException {
		// Only key-encryption OIDs that start with the prefix 1.3.132.1.11 pass; the full OID is
		// used again below to choose the digest.
		if (!recipientInfo.getKeyEncryptionAlgorithm()
				.getAlgorithm().startsWith("1.3.132.1.11")) {
			throw new SecurityApplicationException("Unsupported algorithm: "
					+ recipientInfo.getKeyEncryptionAlgorithm()
							.getAlgorithm());
		}
		RecipientEncryptedKeys encryptedKeys = recipientInfo
				.getRecipientEncryptedKeys();
		// An empty list is rejected; otherwise only the entry at index 0 is unwrapped and any
		// further recipients are ignored.
		if (encryptedKeys.size() == 0) {
			throw new SecurityApplicationException("No recipients.");
		}
		RecipientEncryptedKey recipEncryptedKey = encryptedKeys
				.get(0);
		try {
			OriginatorIdentifierOrKey originator = recipientInfo
					.getOriginator();
			EncryptedData keyMaterial = null;
			// Only the originatorKey form yields key material; the issuer-and-serial and
			// subject-key-identifier forms are rejected.
			if (originator.isOriginatorKey()) {
				OriginatorPublicKey originatorKey = originator.getOriginatorKey();
				// The decryptor receives the originator's public key bytes, tagged with that key's
				// algorithm OID.
				keyMaterial = new EncryptedData(new ByteArrayLocator(
						originatorKey.getPublicKey(), "temp", "unknown"),
						originatorKey.getAlgorithm().getAlgorithm());
			} else if (originator.isIssuerAndSerialNumber()) {
				throw new SecurityApplicationException(
						"IssuerAndSerial not supported");
			} else if (originator.isSubjectKeyIdentifier()) {
				throw new SecurityApplicationException(
						"SubjectKeyIdentifier not supported");
			}
			byte[] keyMaterialBytes = basicDecodeKeyAgree(keyMaterial, decryptor);
			// The hash is named by SignatureAlgorithm.getHashAlgorithmName from the key-encryption
			// OID, and the digest of the agreed material serves as the key-encryption key.
			byte[] digest = DigestTools
					.createDigester(SignatureAlgorithm
							.getHashAlgorithmName(recipientInfo
									.getKeyEncryptionAlgorithm()
									.getAlgorithm()))
					.digest(keyMaterialBytes).getBytes();
			// the parameters hold the key wrap algorithm
			AlgorithmIdentifier sai = (AlgorithmIdentifier) AlgorithmIdentifier.FACTORY
					.create(recipientInfo
							.getKeyEncryptionAlgorithm()
							.getParameters());
			// Pairs the wrapped key bytes with the wrap algorithm OID from the parameters and the
			// digest as the key.
			KeyEncryptedData keyEncryptionKey = new KeyEncryptedData(
					new ByteArrayLocator(recipEncryptedKey.getEncryptedKey()
							.getBytes(), "unknown.bytes"), sai.getAlgorithm(),
					digest);
			// The handler is found by the wrap OID, and its decrypt result is the content
			// encryption key returned to the caller.
			return SymmetricCryptHandlerRegistry.get().lookupHandler(
					keyEncryptionKey.getAlgorithmOID()).decrypt(
					keyEncryptionKey);
		} catch (IOException e) {
			// Each of the three checked failures becomes a SecurityApplicationException that wraps
			// the cause.
			throw new SecurityApplicationException(e);
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException(e);
		} catch (SymmetricDecryptorException e) {
			throw new SecurityApplicationException(e);
		}
	}

	protected byte[] decodeRecipientInfo(
			KeyTransRecipientInfo tranport, IDecryptor decryptor)
			throws SecurityApplicationException {
		ByteArrayLocator locator = new ByteArrayLocator(tranport
				.getEncryptedKey().getBytes(), "temp", "unknown");
		EncryptedData keyMaterial = new EncryptedData(locator, tranport
				.getKeyEncryptionAlgorithmIdentifier().getAlgorithm());
		try {
			// The encoded parameters of the key-encryption algorithm are attached before
			// decrypting, so the decryptor sees them along with the OID.
			keyMaterial.setAlgorithmParameters(tranport
					.getKeyEncryptionAlgorithmIdentifier()
					.getParametersEncoded());
			return LocatorTools.getBytes(decryptor
					.decrypt(keyMaterial).getLocator());
		} catch (IOException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}
}
