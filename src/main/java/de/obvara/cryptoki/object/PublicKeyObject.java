/*
 * Models a public key object as a set of typed attributes held by KeyObject. The getters and
 * setters look up an attribute by its numeric type and read or write it as a BigInteger, int, byte
 * array or boolean. The constructor adds the object class attribute first, so a new instance
 * already carries its class value before any accessor is used.
 */
package de.obvara.cryptoki.object;

import de.obvara.cryptoki.type.Attribute;

import java.math.BigInteger;

/**
 * A PublicKey Object is a CKO_PUBLIC_KEY object that holds a public key.
 * 
 */
public class PublicKeyObject extends KeyObject {

	public PublicKeyObject() {
		super(PublicKeyObject.class);
		// The class attribute is added only after the superclass constructor has run, because
		// addAttribute works on inherited state.
		initAttributes();
	}

	public BigInteger getModulus() {
		// The modulus and the modulus bit count are stored as separate attributes and written by
		// separate setters, so nothing here keeps them consistent with each other.
		return getAttribute(288).getValueBigInteger(); // CKA_MODULUS
	}

	public int getModulusBits() {
		return getAttribute(289).getValueInt(); // CKA_MODULUS_BITS
	}

	public BigInteger getPublicExponent() {
		return getAttribute(290) // CKA_PUBLIC_EXPONENT
				.getValueBigInteger();
	}

	public byte[] getSubject() {
		return getAttribute(257).getValueByteArray(); // CKA_SUBJECT
	}

	@SuppressWarnings("unused")
	public Attribute[] getWrapTemplate() {
		// not supported, the division by zero makes this call fail
		return Attribute.fromNative(0L, 0 / 0);
	}

	/**
	 * The class attribute has type 0 and value 2, which the inline comment names CKO_PUBLIC_KEY.
	 */
	private void initAttributes() {
		// CKA_CLASS = CKO_PUBLIC_KEY
		addAttribute(new Attribute(0,
				2));
	}

	public boolean isEncrypt() {
		return getAttribute(260).getValueBoolean(); // CKA_ENCRYPT
	}

	public boolean isTrusted() {
		return getAttribute(134).getValueBoolean(); // CKA_TRUSTED
	}

	public boolean isVerify() {
		return getAttribute(266).getValueBoolean(); // CKA_VERIFY
	}

	public boolean isVerifyRecover() {
		return getAttribute(267).getValueBoolean(); // CKA_VERIFY_RECOVER
	}

	public boolean isWrap() {
		return getAttribute(262).getValueBoolean(); // CKA_WRAP
	}

	public void setEncrypt(boolean encrypt) {
		getAttribute(260).setValue(encrypt);
	}

	public void setModulus(BigInteger modulus) {
		getAttribute(288).setValue(modulus);
	}

	public void setModulusBits(int modulusBits) {
		getAttribute(289).setValue(modulusBits);
	}

	public void setPublicExponent(BigInteger publicExponent) {
		getAttribute(290)
				.setValue(publicExponent);
	}

	public void setSubject(byte[] subject) {
		getAttribute(257).setValue(subject);
	}

	public void setTrusted(boolean trusted) {
		getAttribute(134).setValue(trusted);
	}

	public void setVerify(boolean verify) {
		getAttribute(266).setValue(verify);
	}

	public void setVerifyRecover(boolean verifyRecover) {
		getAttribute(267).setValue(verifyRecover);
	}

	@SuppressWarnings("unused")
	public void setWrapTemplate(Attribute[] attributes) {
		// not supported
	}

	public void setWrap(boolean wrap) {
		getAttribute(262).setValue(wrap);
	}

}
