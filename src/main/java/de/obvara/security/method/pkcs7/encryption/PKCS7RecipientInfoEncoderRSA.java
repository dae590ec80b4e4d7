/*
 * Builds the CMS RecipientInfo for key transport. basicEncode has the encryptor encrypt the given
 * bytes, then wraps the result in a KeyTransRecipientInfo. That element carries the encrypted
 * bytes, the algorithm OID with its optional parameters, and the recipient's issuer and serial
 * number taken from the encryptor's certificate. Read and parse failures are rethrown as
 * EncryptorException.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.cms.EncryptedKey;
import de.obvara.asn1.cms.KeyEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.KeyTransRecipientInfo;
import de.obvara.asn1.cms.RecipientIdentifier;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * Encoder for the RecipientInfo element of RSA based encryption.
 * 
 */
public class PKCS7RecipientInfoEncoderRSA extends CommonPKCS7RecipientInfoEncoder {

	@Override
	protected RecipientInfo basicEncode(byte[] data, IEncryptor encryptor)
			throws EncryptorException {
		// The encrypted bytes and the algorithm description both come from this one result, while
		// the recipient identifier comes separately from the encryptor's certificate.
		IEncryptedData encryptedData = encryptor.encrypt(data);
		RecipientInfo recipientInfo = RecipientInfo.FACTORY.createNew();
		recipientInfo.setKeyTransRecipientInfo(encodeKeyTransRecipientInfo(
				encryptedData, encryptor.getCertificate()));
		return recipientInfo;
	}

	protected EncryptedKey encodeEncryptedKey(IEncryptedData encryptedData)
			throws EncryptorException {
		try {
			// The encrypted bytes are read whole from the locator's stream into memory, and an
			// IOException while reading becomes an EncryptorException.
			InputStream in = encryptedData.getLocator().getInputStream();
			return EncryptedKey.create(StreamTools.toByteArray(in));
		} catch (IOException ioe) {
			throw new EncryptorException(ioe);
		}
	}

	protected KeyTransRecipientInfo encodeKeyTransRecipientInfo(
			IEncryptedData encryptedData, IX509PublicKeyCertificate certificate)
			throws EncryptorException {
		KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.FACTORY
				.createNew();
		keyTransRecipientInfo.setEncryptedKey(encodeEncryptedKey(encryptedData));
		keyTransRecipientInfo.setKeyEncryptionAlgorithmIdentifier(KeyEncryptionAlgorithmIdentifier
				.create(encryptedData.getAlgorithmOID()));
		// Parameters are optional. When they are absent, the algorithm identifier carries only the
		// OID. When present, their bytes are parsed as ASN.1, and a parse failure aborts with
		// EncryptorException.
		if (encryptedData.getAlgorithmParameters() != null) {
			try {
				keyTransRecipientInfo
						.getKeyEncryptionAlgorithmIdentifier()
						.setParameters(
								ASN1Tools.create(encryptedData
										.getAlgorithmParameters()));
			} catch (IOException ioe) {
				throw new EncryptorException(ioe);
			}
		}

		// The recipient is identified by issuer and serial number through the inherited
		// encodeIssuerAndSerialNumber.
		RecipientIdentifier recipientIdentifier = RecipientIdentifier.FACTORY
				.createNew();
		recipientIdentifier
				.setIssuerAndSerialNumber(encodeIssuerAndSerialNumber(certificate));
		keyTransRecipientInfo.setRecipientIdentifier(recipientIdentifier);

		return keyTransRecipientInfo;
	}

}
