package de.obvara.pdf.cos;

/**
 * Listens to changes of a COS object: a dictionary entry (slot is the key), an array element
 * (slot is the index) or the object's container ({@link COSObject#SLOT_CONTAINER}: old and new
 * value are the containers left and joined, null for none). A missing entry is given as the null
 * object.
 */
public interface ICOSObjectListener {

	/**
	 * For entry slots oldValue and newValue are not Java null: a missing entry arrives as the null
	 * object.
	 */
	public void changed(COSObject object, Object slot, Object oldValue, Object newValue);
}
