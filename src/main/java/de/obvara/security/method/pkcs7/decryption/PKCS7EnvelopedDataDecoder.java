/*
 * Decrypts CMS EnvelopedData. The inherited decrypt parses the input into a CMS object and calls
 * process, which recovers the content-encryption key and then decrypts the content with it.
 * decryptKey picks the first recipient info whose selector accepts the configured IDecryptor's
 * certificate and lets PKCS7RecipientInfoDecoder recover the key. basicDecrypt then finds a
 * symmetric handler for the content algorithm and decrypts. setDecryptor must be called first,
 * because decryptKey dereferences the decryptor at once.
 */
package de.obvara.security.method.pkcs7.decryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.ContentEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.EncryptedContentInfo;
import de.obvara.asn1.cms.EnvelopedData;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.cms.RecipientInfos;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.KeyEncryptedData;
import de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler;
import de.obvara.security.app.crypt.symmetric.common.SymmetricCryptHandlerRegistry;
import de.obvara.security.app.crypt.symmetric.common.SymmetricDecryptorException;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link PKCS7EnvelopedDataDecoder} decodes PKCS7 EnvelopedData objects
 * using an {@link IDecryptor}.
 */
public class PKCS7EnvelopedDataDecoder extends CommonPKCS7Decoder {

	private static ILogger Log = PACKAGE.Log;

	/**
	 * Supplies the certificate used for recipient matching and is handed to the recipient-info
	 * decoder; it is null until setDecryptor is called.
	 */
	private IDecryptor decryptor;

	/**
	 * Decrypt the <CODE>encryptedContentInfo</CODE> using the <CODE>
	 * keyEncryptionKey</CODE>.
	 * 
	 * @param encryptedContentInfo
	 *            The encryptedContentInfo object to decrypt.
	 * @param keyEncryptionKey
	 *            The symmetric key to decrypt the encryptedContentInfo.
	 * @return The decrypted data.
	 * @throws SecurityApplicationException
	 */
	protected byte[] basicDecrypt(EncryptedContentInfo encryptedContentInfo,
			byte[] keyEncryptionKey) throws SecurityApplicationException {
		// Ciphertext, algorithm name and encoded algorithm parameters all come from
		// encryptedContentInfo, and the algorithm name also selects the symmetric handler.
		byte[] encryptedContent = encryptedContentInfo.getEncryptedContent()
				.getBytes();
		ContentEncryptionAlgorithmIdentifier contentEncryptionAlgorithmIdentifier = encryptedContentInfo
				.getContentEncryptionAlgorithmIdentifier();
		String algorithm = contentEncryptionAlgorithmIdentifier.getAlgorithm();
		byte[] algorithmIdentifierEncoded;
		try {
			algorithmIdentifierEncoded = contentEncryptionAlgorithmIdentifier
					.getParametersEncoded();
		} catch (IOException e1) {
			throw new SecurityApplicationException(e1);
		}
		ISymmetricCryptHandler cryptHandler = lookupDataDecryptor(algorithm);
		// An algorithm without a registered handler fails here, before any decryption is
		// attempted.
		if (cryptHandler == null) {
			throw new SecurityApplicationException(
					"Unknown data encryption algorithm: " + algorithm);
		}
		try {
			ByteArrayLocator srcLocator = new ByteArrayLocator(
					encryptedContent, "temp", "unknown");
			return cryptHandler.decrypt(new KeyEncryptedData(srcLocator,
					algorithm, keyEncryptionKey, algorithmIdentifierEncoded));
		} catch (SymmetricDecryptorException e) {
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * Recover the encryption symmetric key from the <code>recipientInfos</code>
	 * of the enveloped data.
	 * 
	 * @param recipientInfos
	 *            The various recipient infos.
	 * @return The decrypted symmetric key.
	 * @throws SecurityApplicationException
	 */
	protected byte[] decryptKey(RecipientInfos recipientInfos)
			throws SecurityApplicationException {
		// A decryptor without a certificate cannot be matched against any recipient, so decoding
		// stops at once.
		IX509Certificate certificate = getDecryptor().getCertificate();
		if (certificate == null) {
			throw new SecurityApplicationException("certificate missing");
		}
		RecipientInfo recipientInfo;
		for (int i = 0; i < recipientInfos.size(); i++) {
			recipientInfo = recipientInfos.get(i);
			// only the decryptor's single certificate is checked against the
			// recipientInfo
			IX509CertificateFilter certificateSelector;
			// A recipient info whose selector cannot be built is logged and skipped instead of
			// failing the whole search.
			try {
				certificateSelector = PKCS7DecryptionTools
						.createCertificateSelector(recipientInfo);
			} catch (IOException e) {
				Log.log(Level.WARN, e.getMessage(), e);
				continue;
			}
			// The first accepting recipient wins. With three recipient infos where only the second
			// names the decryptor's certificate, the first is rejected, the second is decoded and
			// the third is never examined.
			if (certificateSelector.accept(certificate)) {
				try {
					return new PKCS7RecipientInfoDecoder().decode(recipientInfo,
							getDecryptor());
				} catch (Exception e) {
					// Any failure while decoding the matching recipient is rethrown as a
					// SecurityApplicationException derived from the exception chain. This ends the
					// search instead of trying later recipients.
					throw (SecurityApplicationException) ExceptionTools.createTypedFromChain(e,
							SecurityApplicationException.class);
				}
			}
		}
		// Reached when no recipient accepts the certificate, including when recipientInfos is
		// empty.
		throw new SecurityApplicationException("no matching certificate provided");
	}

	public IDecryptor getDecryptor() {
		return decryptor;
	}

	/**
	 * Protected so subclasses can supply handlers from another source. The default asks the global
	 * registry, and basicDecrypt reports a null result as an unknown algorithm.
	 */
	protected ISymmetricCryptHandler lookupDataDecryptor(String algorithmAlias) {
		return SymmetricCryptHandlerRegistry.get().lookupHandler(algorithmAlias);
	}

	@Override
	protected void process(CMS cms, ILocator dstLocator)
			throws SecurityApplicationException {
		EnvelopedData envelopedData = cms.getEnvelopedData();
		RecipientInfos recipientInfos = envelopedData.getRecipientInfos();
		// The key must be recovered before the content can be decrypted. The whole plaintext is
		// then held in memory before anything is written.
		byte[] keyEncryptionKey = decryptKey(recipientInfos);
		EncryptedContentInfo encryptedContentInfo = envelopedData
				.getEncryptedContentInfo();
		byte[] decryptedContent = basicDecrypt(encryptedContentInfo,
				keyEncryptionKey);
		OutputStream out = null;
		try {
			out = dstLocator.getOutputStream();
			out.write(decryptedContent);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		} finally {
			// The output stream is closed even when writing fails.
			StreamTools.close(out);
		}
	}

	public void setDecryptor(IDecryptor decryptionHandler) {
		this.decryptor = decryptionHandler;
	}
}
