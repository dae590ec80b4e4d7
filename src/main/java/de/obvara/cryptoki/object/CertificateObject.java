/*
 * Certificate object: the constructor sets the class attribute, and each setter stores a Java
 * value under its CKA type through getAttribute(type). Byte arrays and dates are stored as bytes,
 * flags as a single byte, integers as CK_ULONGs and the URL as ISO-8859-1 text.
 */
package de.obvara.cryptoki.object;

import de.obvara.cryptoki.type.Attribute;
import de.obvara.cryptoki.type.Date;

/**
 * A CKO_CERTIFICATE object (X.509 public key certificate attributes).
 */
public class CertificateObject extends StorageObject {

	public CertificateObject() {
		super(CertificateObject.class);
		// CKA_CLASS = CKO_CERTIFICATE
		addAttribute(new Attribute(0, 1));
	}

	public byte[] getValue() {
		// Returns a copy of the stored bytes, or null while no value is set, so changes to the
		// returned array leave the object unchanged.
		return getAttribute(0x11).getValueByteArray(); // CKA_VALUE
	}

	public void setACIssuer(byte[] value) {
		getAttribute(0x83).setValue(value); // CKA_AC_ISSUER
	}

	public void setAttributeTypes(int[] types) {
		getAttribute(0x85).setValue(types); // CKA_ATTR_TYPES
	}

	public void setCertificateCategory(int category) {
		getAttribute(0x87).setValue(category); // CKA_CERTIFICATE_CATEGORY
	}

	public void setCertificateType(int type) {
		getAttribute(0x80).setValue(type); // CKA_CERTIFICATE_TYPE
	}

	public void setCheckValue(byte[] value) {
		getAttribute(0x90).setValue(value); // CKA_CHECK_VALUE
	}

	public void setEndDate(Date date) {
		// A null date stores a null value, because setValue(byte[]) keeps null for null input;
		// otherwise the encoded date bytes are stored.
		getAttribute(0x111).setValue(date == null ? null : date.getEncoded()); // CKA_END_DATE
	}

	public void setHashIssuerPublicKey(byte[] value) {
		getAttribute(0x8B).setValue(value); // CKA_HASH_OF_ISSUER_PUBLIC_KEY
	}

	public void setHashSubjectPublicKey(byte[] value) {
		getAttribute(0x8A).setValue(value); // CKA_HASH_OF_SUBJECT_PUBLIC_KEY
	}

	public void setIssuer(byte[] value) {
		getAttribute(0x81).setValue(value); // CKA_ISSUER
	}

	public void setJavaMidpSecurityDomain(int value) {
		getAttribute(0x88).setValue(value); // CKA_JAVA_MIDP_SECURITY_DOMAIN
	}

	public void setKeyIdentifier(byte[] value) {
		getAttribute(0x102).setValue(value); // CKA_ID
	}

	public void setOwner(byte[] value) {
		getAttribute(0x84).setValue(value); // CKA_OWNER
	}

	public void setSerialNumber(byte[] value) {
		getAttribute(0x82).setValue(value); // CKA_SERIAL_NUMBER
	}

	public void setStartDate(Date date) {
		getAttribute(0x110).setValue(date == null ? null : date.getEncoded()); // CKA_START_DATE
	}

	public void setSubject(byte[] value) {
		getAttribute(0x101).setValue(value); // CKA_SUBJECT
	}

	public void setTrusted(boolean value) {
		// Stored as the single byte 1 for true and 0 for false.
		getAttribute(0x86).setValue(value); // CKA_TRUSTED
	}

	public void setURL(String url) {
		// The false flag selects ISO-8859-1, so String.getBytes replaces characters outside that
		// set with '?'.
		getAttribute(0x89).setValue(url, false); // CKA_URL
	}

	public void setValue(byte[] value) {
		getAttribute(0x11).setValue(value);
	}

}
