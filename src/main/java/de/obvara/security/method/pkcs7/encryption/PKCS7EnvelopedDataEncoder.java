/*
 * Builds a CMS EnvelopedData structure in which the input is encrypted with a symmetric content
 * key, and that key is wrapped separately for each recipient certificate. Settings come through
 * setters, and each getter supplies a lazy default: no recipients, the CMS data content type, a
 * generated content key, or a symmetric handler looked up by a fixed OID. process encrypts the
 * content and fills the EncryptedContentInfo with the algorithm OID and any parameters. It then
 * asks encodeRecipient for one RecipientInfo per recipient.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.ContentEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.cms.EncryptedContent;
import de.obvara.asn1.cms.EncryptedContentInfo;
import de.obvara.asn1.cms.EnvelopedData;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.cms.RecipientInfos;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler;
import de.obvara.security.app.crypt.symmetric.common.SymmetricCryptHandlerRegistry;
import de.obvara.security.app.crypt.symmetric.common.SymmetricEncryptorException;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

/**
 * A encoder creating pkcs7 enveloped data.
 * 
 * 
 */
public class PKCS7EnvelopedDataEncoder extends CommonPKCS7Encoder {

	/**
	 * Encode a recipient info extracting the public key from "certificate" and
	 * encoding the "encodedContentKey" for this public key information.
	 * 
	 * @param encodedContentKey
	 *            The already encoded key used to encrypt the data
	 * @param certificate
	 *            The certificate containing the public key for the recipient
	 *            info
	 * 
	 * @return An encoded {@link RecipientInfo} object
	 * @throws EncryptorException
	 */
	static public RecipientInfo encodeRecipient(byte[] encodedContentKey,
			IX509PublicKeyCertificate certificate) throws EncryptorException {
		// The recipient encoder is chosen from the certificate's key algorithm. The certificate is
		// passed again so the encoder can select the matching key encryptor.
		return CommonPKCS7RecipientInfoEncoder.create(certificate).encode(
				encodedContentKey, certificate);
	}

	/**
	 * Certificates whose public keys each receive a wrapped copy of the content key; null reads as
	 * an empty list.
	 */
	private List<IX509PublicKeyCertificate> recipients;

	private ISymmetricCryptHandler dataEncryptor;

	private ASN1ObjectIdentifier contentType;

	// optional preset content key; a new one is generated when not set
	private SecretKey contentEncryptionKey;

	public SecretKey getContentEncryptionKey() {
		return contentEncryptionKey;
	}

	public ASN1ObjectIdentifier getContentType() {
		if (contentType == null) {
			contentType = CMSObjectIdentifiers.data;
		}
		return contentType;
	}

	public ISymmetricCryptHandler getDataEncryptor() {
		if (dataEncryptor == null) {
			// The handler is cached after the first lookup, so key generation and encryption in
			// process use the same handler.
			dataEncryptor = SymmetricCryptHandlerRegistry.get().lookupHandler(
					"2.16.840.1.101.3.4.1.2");
		}
		return dataEncryptor;
	}

	public List<IX509PublicKeyCertificate> getRecipients() {
		if (recipients == null) {
			// The shared raw empty list is immutable, so callers cannot add to what getRecipients
			// returns. With no recipients, the EnvelopedData has no recipient infos.
			recipients = Collections.EMPTY_LIST;
		}
		return recipients;
	}

	@Override
	public CMS process(ILocator input) throws EncryptorException {
		IKeyEncryptedData encryptedData = null;
		try {
			byte[] content = LocatorTools.getBytes(input);
			SecretKey contentKey = getContentEncryptionKey();
			// Without a preset key, a new key is requested from the handler on every process call.
			// Setting contentEncryptionKey reuses one key across calls.
			if (contentKey == null) {
				contentKey = getDataEncryptor().generateKey();
			}
			encryptedData = getDataEncryptor().encrypt(content, contentKey);
		} catch (SymmetricEncryptorException e) {
			throw new EncryptorException(e);
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
		EncryptedContentInfo contentInfo = EncryptedContentInfo.FACTORY
				.createNew();
		contentInfo.setContentType(ContentType.FACTORY.create(getContentType()));
		ContentEncryptionAlgorithmIdentifier contentEncryptionAlgorithmIdentifier = ContentEncryptionAlgorithmIdentifier
				.create(encryptedData.getAlgorithmOID());
		// Parameters are attached only when the handler reports them, and they are parsed as ASN.1
		// from their encoded bytes. A parse failure becomes an EncryptorException.
		if (encryptedData.getAlgorithmParameters() != null) {
			try {
				contentEncryptionAlgorithmIdentifier
						.setParameters(ASN1Tools.create(encryptedData
								.getAlgorithmParameters()));
			} catch (IOException e) {
				throw new EncryptorException(e);
			}
		}
		contentInfo
				.setContentEncryptionAlgorithmIdentifier(contentEncryptionAlgorithmIdentifier);
		try {
			contentInfo.setEncryptedContent(EncryptedContent
					.create(LocatorTools.getBytes(encryptedData.getLocator())));
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
		CMS cms = CMS.FACTORY.createNew();
		EnvelopedData envelopedData = EnvelopedData.FACTORY.createNew();
		envelopedData.setEncryptedContentInfo(contentInfo);
		RecipientInfos recipientInfos = RecipientInfos.FACTORY.createNew();
		for (IX509PublicKeyCertificate recipient : getRecipients()) {
			// Each recipient receives the key bytes held by the encrypted result, not the
			// contentKey object directly.
			recipientInfos.add(encodeRecipient(encryptedData.getKey(),
					recipient));
		}
		envelopedData.setRecipientInfos(recipientInfos);
		envelopedData.setVersion(Version.create(0));
		cms.setEnvelopedData(envelopedData);
		return cms;
	}

	public void setContentEncryptionKey(SecretKey contentEncryptionKey) {
		this.contentEncryptionKey = contentEncryptionKey;
	}

	public void setContentType(ASN1ObjectIdentifier contentType) {
		this.contentType = contentType;
	}

	public void setDataEncryptor(ISymmetricCryptHandler dataEncryptor) {
		this.dataEncryptor = dataEncryptor;
	}

	public void setRecipients(List<IX509PublicKeyCertificate> recipients) {
		this.recipients = recipients;
	}

}
