/*
 * Produces a CMS EncryptedData structure whose content is encrypted by the supplied IEncryptor.
 * process builds the outer structure with version 0 and delegates to encrypt. encrypt reads the
 * whole input, passes it to the encryptor, and records the content type, the algorithm OID
 * reported by the encryptor and the encrypted bytes. The content type defaults to CMS data until
 * setContentType is called.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.ContentEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.cms.EncryptedContent;
import de.obvara.asn1.cms.EncryptedContentInfo;
import de.obvara.asn1.cms.EncryptedData;
import de.obvara.asn1.common.Version;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

/**
 * An encoder creating pkcs7 encrypted data. The actual encryption is
 * abstracted through a {@link IEncryptor} instance.
 * 
 * 
 */
public class PKCS7EncryptedDataEncoder extends CommonPKCS7Encoder {

	/**
	 * Performs the actual encryption and is set only through the constructor.
	 */
	private IEncryptor device;

	private ASN1ObjectIdentifier contentType;

	public PKCS7EncryptedDataEncoder(IEncryptor device) {
		super();
		this.device = device;
	}

	protected EncryptedContentInfo encrypt(ILocator input)
			throws EncryptorException {
		IEncryptedData encryptedData = null;
		try {
			byte[] content = StreamTools.toByteArray(input.getInputStream());
			// The encryptor returns an object whose locator is read back below to get the
			// encrypted content bytes.
			encryptedData = getDevice().encrypt(content);
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
		EncryptedContentInfo contentInfo = EncryptedContentInfo.FACTORY
				.createNew();
		contentInfo.setContentType(ContentType.FACTORY.create(getContentType()));
		contentInfo
				.setContentEncryptionAlgorithmIdentifier(ContentEncryptionAlgorithmIdentifier
						.create(encryptedData.getAlgorithmOID()));
		try {
			contentInfo.setEncryptedContent(EncryptedContent
					.create(StreamTools.toByteArray(encryptedData.getLocator()
							.getInputStream())));
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
		return contentInfo;
	}

	public ASN1ObjectIdentifier getContentType() {
		// Defaults lazily to CMS data, so passing null to setContentType also yields data on the
		// next read.
		if (contentType == null) {
			contentType = CMSObjectIdentifiers.data;
		}
		return contentType;
	}

	public IEncryptor getDevice() {
		return device;
	}

	@Override
	public CMS process(ILocator input) throws EncryptorException {
		CMS cms = CMS.FACTORY.createNew();
		EncryptedData encryptedData = EncryptedData.FACTORY.createNew();
		encryptedData.setEncryptedContentInfo(encrypt(input));
		encryptedData.setVersion(Version.create(0));
		cms.setEncryptedData(encryptedData);
		return cms;
	}

	public void setContentType(ASN1ObjectIdentifier contentType) {
		this.contentType = contentType;
	}

}
