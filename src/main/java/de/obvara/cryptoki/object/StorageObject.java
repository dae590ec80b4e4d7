package de.obvara.cryptoki.object;

/**
 * An abstract base class for all objects that can be persisted.
 * <p>
 * The StorageObject is simply a CommonObject with three additional flags
 * CKA_TOKEN, CKA_PRIVATE and CKA_MODIFIABLE and a label CKA_LABEL.
 * 
 */
public abstract class StorageObject extends CommonObject {

	/**
	 * The class passed in is handed up to CommonObject unchanged; subclasses pass their own class.
	 */
	protected StorageObject(Class clazz) {
		super(clazz);
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		// The true flag is passed to both the string read and the write of CKA_LABEL, so both
		// directions treat the value the same way.
		return getAttribute(3).getValueString(true); // CKA_LABEL
	}

	/**
	 * @return the isModifiable
	 */
	public boolean isModifiable() {
		return getAttribute(368).getValueBoolean(); // CKA_MODIFIABLE
	}

	/**
	 * @return the isPrivate
	 */
	@Override
	public boolean isPrivate() {
		// Overrides the base query with the CKA_PRIVATE attribute; operations use it to refuse
		// private keys while logged off.
		return getAttribute(2).getValueBoolean(); // CKA_PRIVATE
	}

	/**
	 * @return the isToken
	 */
	@Override
	public boolean isToken() {
		// Overrides the base query with the CKA_TOKEN attribute value.
		return getAttribute(1).getValueBoolean(); // CKA_TOKEN
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		getAttribute(3).setValue(label, true);
	}

	/**
	 * @param modifiable
	 *            the isModifiable to set
	 */
	public void setModifiable(boolean modifiable) {
		getAttribute(368).setValue(modifiable);
	}

	/**
	 * @param isPrivate
	 *            the isPrivate to set
	 */
	public void setPrivate(boolean isPrivate) {
		getAttribute(2).setValue(isPrivate);
	}

	/**
	 * @param token
	 *            the isToken to set
	 */
	public void setToken(boolean token) {
		getAttribute(1).setValue(token);
	}

}
