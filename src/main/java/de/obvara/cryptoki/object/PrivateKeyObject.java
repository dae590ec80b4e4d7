package de.obvara.cryptoki.object;

import de.obvara.cryptoki.type.Attribute;

import java.math.BigInteger;

/**
 * A CKO_PRIVATE_KEY object. The key itself stays in its device; the object carries the
 * attributes describing it (usage flags, subject, public parts of RSA keys).
 */
public class PrivateKeyObject extends KeyObject {

	/**
	 * Only CKA_CLASS is added here; every accessor below looks its attribute up by type through
	 * getAttribute.
	 */
	public PrivateKeyObject() {
		super(PrivateKeyObject.class);
		// CKA_CLASS = CKO_PRIVATE_KEY
		addAttribute(new Attribute(0, 3));
	}

	public boolean isDecrypt() {
		// getValueBoolean is false when the attribute has no value, so an unset flag reads as
		// false.
		return getAttribute(0x105).getValueBoolean(); // CKA_DECRYPT
	}

	public boolean isSign() {
		return getAttribute(0x108).getValueBoolean(); // CKA_SIGN
	}

	public void setAlwaysAuthenticate(boolean value) {
		getAttribute(0x202).setValue(value); // CKA_ALWAYS_AUTHENTICATE
	}

	public void setAlwaysSensitive(boolean value) {
		getAttribute(0x165).setValue(value); // CKA_ALWAYS_SENSITIVE
	}

	public void setDecrypt(boolean value) {
		// Writes CKA_DECRYPT (0x105), the same attribute isDecrypt reads.
		getAttribute(0x105).setValue(value);
	}

	public void setExtractable(boolean value) {
		getAttribute(0x162).setValue(value); // CKA_EXTRACTABLE
	}

	public void setModulus(BigInteger modulus) {
		// Stored as unsigned big-endian bytes, without the sign byte that BigInteger adds.
		getAttribute(0x120).setValue(modulus); // CKA_MODULUS
	}

	public void setNeverExtractable(boolean value) {
		getAttribute(0x164).setValue(value); // CKA_NEVER_EXTRACTABLE
	}

	public void setPublicExponent(BigInteger exponent) {
		getAttribute(0x122).setValue(exponent); // CKA_PUBLIC_EXPONENT
	}

	public void setSensitive(boolean value) {
		getAttribute(0x103).setValue(value); // CKA_SENSITIVE
	}

	public void setSign(boolean value) {
		// Writes CKA_SIGN (0x108), the same attribute isSign reads.
		getAttribute(0x108).setValue(value);
	}

	public void setSignRecover(boolean value) {
		getAttribute(0x109).setValue(value); // CKA_SIGN_RECOVER
	}

	public void setSubject(byte[] subject) {
		getAttribute(0x101).setValue(subject); // CKA_SUBJECT
	}

	public void setUnwrap(boolean value) {
		getAttribute(0x107).setValue(value); // CKA_UNWRAP
	}

	/**
	 * Templates are not supported; the argument is ignored.
	 */
	public void setUnwrapTemplate(Attribute[] template) {
		// not supported
	}

	public void setWrapWithTrusted(boolean value) {
		getAttribute(0x210).setValue(value); // CKA_WRAP_WITH_TRUSTED
	}

}
