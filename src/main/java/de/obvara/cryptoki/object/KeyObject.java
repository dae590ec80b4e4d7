/*
 * Abstract key base with typed access to key attributes: getters decode the stored bytes and
 * setters encode Java values under each CKA type. Booleans take one byte, integers take
 * native-size CK_ULONGs, and the allowed mechanisms are a packed CK_ULONG array.
 */
package de.obvara.cryptoki.object;

import de.obvara.cryptoki.type.Date;

/**
 * Common base of key objects: the attributes all keys have (CKA_KEY_TYPE, CKA_ID, dates,
 * CKA_DERIVE, CKA_LOCAL, CKA_KEY_GEN_MECHANISM, CKA_ALLOWED_MECHANISMS).
 */
public abstract class KeyObject extends StorageObject {

	protected KeyObject(Class<?> clazz) {
		super(clazz);
	}

	public int[] getAllowedMechanismTypes() {
		// Null when no value is set; otherwise the bytes are cut into CK_ULONG-sized pieces, so
		// with 8-byte longs a 16-byte value yields two mechanism types.
		return getAttribute(0x40000600).getValueIntArray(); // CKA_ALLOWED_MECHANISMS
	}

	public byte[] getKeyIdentifier() {
		return getAttribute(0x102).getValueByteArray(); // CKA_ID
	}

	public int getKeyType() {
		// Returns 0 when no value is set, so an unset key type looks the same as a stored type 0.
		return getAttribute(0x100).getValueInt(); // CKA_KEY_TYPE
	}

	public boolean isDerive() {
		// False when no value is set or the first stored byte is 0.
		return getAttribute(0x10C).getValueBoolean(); // CKA_DERIVE
	}

	public boolean isLocal() {
		return getAttribute(0x163).getValueBoolean(); // CKA_LOCAL
	}

	public void setAllowedMechanismTypes(int[] types) {
		getAttribute(0x40000600).setValue(types);
	}

	public void setDerive(boolean derive) {
		getAttribute(0x10C).setValue(derive);
	}

	public void setEndDate(Date date) {
		getAttribute(0x111).setValue(date == null ? null : date.getEncoded()); // CKA_END_DATE
	}

	public void setKeyGeneratorMechanismType(int type) {
		getAttribute(0x166).setValue(type); // CKA_KEY_GEN_MECHANISM
	}

	public void setKeyIdentifier(byte[] id) {
		getAttribute(0x102).setValue(id);
	}

	public void setKeyType(int keyType) {
		getAttribute(0x100).setValue(keyType);
	}

	public void setLocal(boolean local) {
		getAttribute(0x163).setValue(local);
	}

	public void setStartDate(Date date) {
		getAttribute(0x110).setValue(date == null ? null : date.getEncoded()); // CKA_START_DATE
	}

}
