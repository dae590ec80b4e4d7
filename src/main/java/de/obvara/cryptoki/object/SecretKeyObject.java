/*
 * Models a secret key object as typed attributes held by KeyObject. The constructor adds the class
 * attribute, and each boolean flag getter and setter shown here reads or writes one attribute by
 * its numeric type, as getValueBoolean or setValue. The check value is kept as a raw byte array.
 * The paired flags, such as sensitive and always sensitive or extractable and never extractable,
 * are independent attributes, and the setters do not enforce any relation between them.
 */
package de.obvara.cryptoki.object;

import de.obvara.cryptoki.type.Attribute;

/**
 * A Secret Key Object holds a secret key.
 * 
 */
public class SecretKeyObject extends KeyObject {

	public SecretKeyObject() {
		super(SecretKeyObject.class);
		// Must run after super() so the class attribute lands in the attribute storage the
		// superclass has set up.
		initAttributes();
	}

	public byte[] getCheckValue() {
		return getAttribute(144).getValueByteArray(); // CKA_CHECK_VALUE
	}

	@SuppressWarnings("unused")
	public Attribute[] getUnwrapTemplate() {
		// not supported, the division by zero makes this call fail
		return Attribute.fromNative(0L, 0 / 0);
	}

	@SuppressWarnings("unused")
	public Attribute[] getWrapTemplate() {
		// not supported, the division by zero makes this call fail
		return Attribute.fromNative(0L, 0 / 0);
	}

	/**
	 * The class attribute has type 0 and value 4, which the inline comment names CKO_SECRET_KEY,
	 * so it differs from the value 2 used for public keys.
	 */
	private void initAttributes() {
		// CKA_CLASS = CKO_SECRET_KEY
		addAttribute(new Attribute(0,
				4));
	}

	/**
	 * Reads attribute 357 only. It is not derived from the current sensitive flag at attribute
	 * 259, so the two can disagree if the setters are used independently.
	 */
	public boolean isAlwaysSensitive() {
		return getAttribute(357).getValueBoolean(); // CKA_ALWAYS_SENSITIVE
	}

	public boolean isDecrypt() {
		return getAttribute(261).getValueBoolean(); // CKA_DECRYPT
	}

	public boolean isEncrypt() {
		return getAttribute(260).getValueBoolean(); // CKA_ENCRYPT
	}

	public boolean isExtractable() {
		return getAttribute(354).getValueBoolean(); // CKA_EXTRACTABLE
	}

	public boolean isNeverExtractable() {
		return getAttribute(356) // CKA_NEVER_EXTRACTABLE
				.getValueBoolean();
	}

	public boolean isSensitive() {
		return getAttribute(259).getValueBoolean(); // CKA_SENSITIVE
	}

	public boolean isSign() {
		return getAttribute(264).getValueBoolean(); // CKA_SIGN
	}

	public boolean isTrusted() {
		return getAttribute(134).getValueBoolean(); // CKA_TRUSTED
	}

	public boolean isUnwrap() {
		return getAttribute(263).getValueBoolean(); // CKA_UNWRAP
	}

	public boolean isVerify() {
		return getAttribute(266).getValueBoolean(); // CKA_VERIFY
	}

	public boolean isWrap() {
		return getAttribute(262).getValueBoolean(); // CKA_WRAP
	}

	/**
	 * Attribute 528 is a separate flag from the trusted flag at 134, which this class reads and
	 * writes on its own.
	 */
	public boolean isWrapWithTrusted() {
		return getAttribute(528) // CKA_WRAP_WITH_TRUSTED
				.getValueBoolean();
	}

	public void setAlwaysSensitive(boolean alwaysSensitive) {
		getAttribute(357).setValue(
				alwaysSensitive);
	}

	public void setCheckValue(byte[] checkValue) {
		getAttribute(144).setValue(checkValue);
	}

	public void setDecrypt(boolean decrypt) {
		getAttribute(261).setValue(decrypt);
	}

	public void setEncrypt(boolean encrypt) {
		getAttribute(260).setValue(encrypt);
	}

	public void setExtractable(boolean extractable) {
		getAttribute(354).setValue(extractable);
	}

	/**
	 * Like setExtractable, this writes one flag and leaves its counterpart unchanged; a caller can
	 * set never extractable and extractable to true at the same time.
	 */
	public void setNeverExtractable(boolean neverExtractable) {
		getAttribute(356).setValue(
				neverExtractable);
	}

	public void setSensitive(boolean sensitive) {
		getAttribute(259).setValue(sensitive);
	}

	public void setSign(boolean sign) {
		getAttribute(264).setValue(sign);
	}

	public void setTrusted(boolean trusted) {
		getAttribute(134).setValue(trusted);
	}

	@SuppressWarnings("unused")
	public void setUnwrapTemplate(Attribute[] attributes) {
		// not supported
	}

	public void setUnwrap(boolean unwrap) {
		getAttribute(263).setValue(unwrap);
	}

	public void setVerify(boolean verify) {
		getAttribute(266).setValue(verify);
	}

	@SuppressWarnings("unused")
	public void setWrapTemplate(Attribute[] attributes) {
		// not supported
	}

	public void setWrap(boolean wrap) {
		getAttribute(262).setValue(wrap);
	}

	public void setWrapWithTrusted(boolean wrapWithTrusted) {
		getAttribute(528).setValue(
				wrapWithTrusted);
	}

}
