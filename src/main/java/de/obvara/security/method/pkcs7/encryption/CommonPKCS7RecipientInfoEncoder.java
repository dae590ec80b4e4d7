/*
 * Builds a CMS RecipientInfo that carries a content key for one certificate holder. The static
 * factory picks a subclass from the certificate's public key algorithm. encode then obtains a
 * keystore encryptor bound to that certificate and hands it to the subclass's basicEncode.
 * encodeIssuerAndSerialNumber gives subclasses the certificate's issuer and serial number in ASN.1
 * form.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;
import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.security.device.keystore.encryption.CommonKeyStoreEncryptor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * abstract pkcs7 recipientinfo strategy
 * 
 * 
 */
public abstract class CommonPKCS7RecipientInfoEncoder {

	static public CommonPKCS7RecipientInfoEncoder create(
			IX509PublicKeyCertificate certificate) {
		// ECDSA-type keys get the ECDH encoder, and every other key algorithm falls back to the
		// RSA encoder.
		if (PpkTools.isSignatureAlgorithmECDSA(certificate.getPublicKey()
				.getAlgorithm())) {
			return new PKCS7RecipientInfoEncoderECDH();
		} else {
			return new PKCS7RecipientInfoEncoderRSA();
		}
	}

	protected CommonPKCS7RecipientInfoEncoder() {
		super();
	}

	protected abstract RecipientInfo basicEncode(byte[] encodedContentKey,
			IEncryptor encryptor) throws EncryptorException;

	public RecipientInfo encode(byte[] encodedContentKey,
			IX509PublicKeyCertificate certificate) throws EncryptorException {
		try {
			// here we create a keystore encryptor based on the choice of the
			// certificate
			KeystoreDevice device = (KeystoreDevice) DeviceTools
					.toDeviceProvider(KeystoreDeviceProvider.class)
					.listDevices(null).next();
			// The certificate is passed under the "encryptorIdentifier" key to select the
			// encryptor. Only the first device listed by the keystore provider is used.
			IArgs args = Args.create();
			args.put("encryptorIdentifier", certificate);
			CommonKeyStoreEncryptor encryptor = (CommonKeyStoreEncryptor) device
					.createApplication(IEncryptor.class.getName(), args);
			// start must come before basicEncode, and the inner finally stops the encryptor even
			// when basicEncode throws.
			encryptor.start();
			try {
				return basicEncode(encodedContentKey, encryptor);
			} finally {
				encryptor.stop();
			}
		} catch (ObjectCreationException e) {
			throw new EncryptorException(e);
		}
	}

	protected IssuerAndSerialNumber encodeIssuerAndSerialNumber(
			IX509PublicKeyCertificate certificate) throws EncryptorException {
		Name x500name = null;
		try {
			// The issuer name is parsed from its encoded form into the library's Name type, and a
			// parse failure becomes an EncryptorException.
			x500name = Name.FACTORY.create(ASN1Tools.create(certificate
					.getIssuerX500Principal().getEncoded()));
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
		return IssuerAndSerialNumber.create(x500name,
				CertificateSerialNumber.create(certificate.getSerialNumber()));
	}

}
