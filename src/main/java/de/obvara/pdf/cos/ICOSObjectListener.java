package de.obvara.pdf.cos;

/**
 * Listens to changes of a COS object: a dictionary entry (slot is the key), an array element
 * (slot is the index) or the object's container ({@link COSObject#SLOT_CONTAINER}).
 */
public interface ICOSObjectListener {

	public void changed(COSObject object, Object slot, Object oldValue, Object newValue);
}
