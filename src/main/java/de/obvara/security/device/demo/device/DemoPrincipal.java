/*
 * X.509 principal of a DemoDevice, identified by its certificate's serial number and backed by
 * that certificate. getValue maps field names, given by the FIELD_ constants, to values read from
 * the certificate: key usage bits, validity dates, subject, issuer and other attributes. Unknown
 * names raise FieldNotFoundException. The principal always reports itself as key owner, and it
 * does not create a certificate or an issuer itself.
 */
package de.obvara.security.device.demo.device;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.FieldNotFoundException;

public class DemoPrincipal extends CommonX509Principal {

	/**
	 * Field names accepted by getValue; each constant selects exactly one branch there.
	 */
	static public final String FIELD_CERTIFICATE = "certificate";

	static public final String FIELD_DERIVED_KEY_USAGE_ADVANCED_SIGNATURE = "derivedKeyUsageAdvancedSignature";

	static public final String FIELD_DERIVED_KEY_USAGE_QUALIFIED_SIGNATURE = "derivedKeyUsageQualifiedSignature";

	static public final String FIELD_DERIVED_KEY_USAGE_SIGNATURE = "derivedKeyUsageSignature";

	static public final String FIELD_ISSUER = "issuer";

	static public final String FIELD_KEY_OWNER = "keyOwner";

	static public final String FIELD_KEY_USAGE = "keyUsage";

	static public final String FIELD_KEY_USAGE_CRL_SIGN = "keyUsageCRLSign";

	static public final String FIELD_KEY_USAGE_DATA_ENCIPHERMENT = "keyUsageDataEncipherment";
	static public final String FIELD_KEY_USAGE_DECIPHER_ONLY = "keyUsageDecipherOnly";

	static public final String FIELD_KEY_USAGE_DIGITAL_SIGNATURE = "keyUsageDigitalSignature";

	static public final String FIELD_KEY_USAGE_ENCIPHER_ONLY = "keyUsageEncipherOnly";

	static public final String FIELD_KEY_USAGE_KEY_AGREEMENT = "keyUsageKeyAgreement";

	static public final String FIELD_KEY_USAGE_KEY_CERT_SIGN = "keyUsageKeyCertSign";

	static public final String FIELD_KEY_USAGE_KEY_ENCIPHERMENT = "keyUsageKeyEncipherment";

	static public final String FIELD_KEY_USAGE_NON_REPUDIATION = "keyUsageNonRepudiation";

	static public final String FIELD_LABEL = "label";

	static public final String FIELD_NOT_AFTER = "notAfter";

	static public final String FIELD_NOT_BEFORE = "notBefore";

	static public final String FIELD_SERIALNUMBER = "serialnumber";

	static public final String FIELD_SUBJECT = "subject";

	static public final String FIELD_VERSION = "version";

	protected DemoPrincipal(IDevice device, IX509PublicKeyCertificate cert) {
		// The string form of the certificate's serial number becomes the principal's id.
		super(device, cert.getSerialNumber().toString());
		setX509PublicKeyCertificate(cert);		
	}

	@Override
	protected IX509PublicKeyCertificate createCertificate() {
		return null;
	}

	@Override
	protected CommonX509Principal createIssuer() {
		return null;
	}

	@Override
	public Object getValue(String fieldName) throws FieldException {
		// Checks run in order and compare with equals, so a null name falls through every branch
		// to FieldNotFoundException.
		if (FIELD_KEY_OWNER.equals(fieldName)) {
			// The key owner field is answered by isKeyOwner, which is always true here.
			return isKeyOwner();
		} else if (FIELD_DERIVED_KEY_USAGE_SIGNATURE.equals(fieldName)) {
			IX509PublicKeyCertificate cert = getX509PublicKeyCertificate();
			// The three derived usages are answered by the certificate's usage object rather than
			// by indexing the key usage array.
			return cert.getCertificateUsage().isSignature();
		} else if (FIELD_DERIVED_KEY_USAGE_QUALIFIED_SIGNATURE.equals(fieldName)) {
			IX509PublicKeyCertificate cert = getX509PublicKeyCertificate();
			return cert.getCertificateUsage()
					.isSignatureWithNonRepudiation();
		} else if (FIELD_DERIVED_KEY_USAGE_ADVANCED_SIGNATURE
				.equals(fieldName)) {
			IX509PublicKeyCertificate cert = getX509PublicKeyCertificate();
			return cert.getCertificateUsage()
					.isSignatureWithoutNonRepudiation();
		} else if (FIELD_KEY_USAGE_DIGITAL_SIGNATURE.equals(fieldName)) {
			IX509PublicKeyCertificate cert = getX509PublicKeyCertificate();
			// Indices 0 to 8 follow the X.509 KeyUsage bit order: digitalSignature,
			// nonRepudiation, keyEncipherment, dataEncipherment, keyAgreement, keyCertSign,
			// cRLSign, encipherOnly, decipherOnly. Each branch returns one element of the array.
			return cert.getKeyUsage()[0];
		} else if (FIELD_KEY_USAGE_NON_REPUDIATION.equals(fieldName)) {
			IX509PublicKeyCertificate cert = getX509PublicKeyCertificate();
			return cert.getKeyUsage()[1];
		} else if (FIELD_KEY_USAGE_KEY_ENCIPHERMENT.equals(fieldName)) {
			IX509PublicKeyCertificate cert = getX509PublicKeyCertificate();
			return cert.getKeyUsage()[2];
		} else if (FIELD_KEY_USAGE_DATA_ENCIPHERMENT.equals(fieldName)) {
			IX509PublicKeyCertificate cert = getX509PublicKeyCertificate();
			return cert.getKeyUsage()[3];
		} else if (FIELD_KEY_USAGE_KEY_AGREEMENT.equals(fieldName)) {
			IX509PublicKeyCertificate cert = getX509PublicKeyCertificate();
			return cert.getKeyUsage()[4];
		} else if (FIELD_KEY_USAGE_KEY_CERT_SIGN.equals(fieldName)) {
			IX509PublicKeyCertificate cert = getX509PublicKeyCertificate();
			return cert.getKeyUsage()[5];
		} else if (FIELD_KEY_USAGE_CRL_SIGN.equals(fieldName)) {
			IX509PublicKeyCertificate cert = getX509PublicKeyCertificate();
			return cert.getKeyUsage()[6];
		} else if (FIELD_KEY_USAGE_ENCIPHER_ONLY.equals(fieldName)) {
			IX509PublicKeyCertificate cert = getX509PublicKeyCertificate();
			return cert.getKeyUsage()[7];
		} else if (FIELD_KEY_USAGE_DECIPHER_ONLY.equals(fieldName)) {
			IX509PublicKeyCertificate cert = getX509PublicKeyCertificate();
			return cert.getKeyUsage()[8];
		} else if (FIELD_CERTIFICATE.equals(fieldName)) {
			return getX509PublicKeyCertificate();
		} else if (FIELD_VERSION.equals(fieldName)) {
			return getX509PublicKeyCertificate().getVersion();
		} else if (FIELD_SERIALNUMBER.equals(fieldName)) {
			return getX509PublicKeyCertificate().getSerialNumber();
		} else if (FIELD_LABEL.equals(fieldName)) {
			// The label is derived from the certificate by CertificateTools, not stored in the
			// principal.
			return CertificateTools
					.getSubjectLabel(getX509PublicKeyCertificate());
		} else if (FIELD_ISSUER.equals(fieldName)) {
			// Issuer and subject are returned as the string form of their principal objects,
			// whereas the dates and the serial number keep their own types.
			return getX509PublicKeyCertificate().getIssuerX500Principal().toString();
		} else if (FIELD_SUBJECT.equals(fieldName)) {
			return getX509PublicKeyCertificate().getSubjectX500Principal().toString();
		} else if (FIELD_NOT_BEFORE.equals(fieldName)) {
			return getX509PublicKeyCertificate().getNotBefore();
		} else if (FIELD_NOT_AFTER.equals(fieldName)) {
			return getX509PublicKeyCertificate().getNotAfter();
		} else if (FIELD_KEY_USAGE.equals(fieldName)) {
			// Returns the whole key usage array, which the single-bit fields above index into.
			return getX509PublicKeyCertificate().getKeyUsage();
		} else {
			// Names outside the FIELD_ constants end here, and the base class getValue is not
			// consulted.
			throw new FieldNotFoundException(getClass(), fieldName);
		}
	}

	@Override
	public boolean isKeyOwner() {
		// Fixed to true for every demo principal; getValue reports the same value under
		// FIELD_KEY_OWNER.
		return true;
	}

}
