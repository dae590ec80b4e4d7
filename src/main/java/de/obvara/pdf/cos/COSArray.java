package de.obvara.pdf.cos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSBase;

/**
 * A PDF array. {@link #get(int)} resolves indirect elements and gives the null object for an
 * index out of range.
 */
public class COSArray extends COSObject implements Iterable<COSObject> {

	/**
	 * A new empty array.
	 */
	public static COSArray create() {
		// The cast relies on wrap giving a COSArray for a PDFBox array.
		return (COSArray) wrap(new org.apache.pdfbox.cos.COSArray());
	}

	/**
	 * A new empty array with room for the given number of elements.
	 */
	public static COSArray create(int size) {
		return create();
	}

	/**
	 * A new array of real numbers.
	 */
	public static COSArray createWith(float... values) {
		COSArray result = create();
		for (float value : values) {
			result.add(COSFixed.create(value));
		}
		return result;
	}

	protected COSArray(org.apache.pdfbox.cos.COSArray base) {
		super(base);
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromArray(this);
	}

	/**
	 * Inserts an element at an index.
	 */
	public void add(int index, COSObject value) {
		// Null is stored as the null object, so an element is never Java null.
		if (value == null) {
			value = COSNull.NULL;
		}
		cosGetArray().add(index, toStorable(value));
		markChanged();
		// Order: store, mark changed, tell the element its container, then notify listeners.
		value.containerChanged(this, true);
		// For an insertion, listeners see the null object as the old value.
		triggerChanged(index, COSNull.NULL, value);
	}

	/**
	 * Appends an element.
	 */
	public COSArray add(COSObject value) {
		add(size(), value);
		return this;
	}

	@Override
	public COSArray asArray() {
		return this;
	}

	/**
	 * The stored element at the index: an {@link COSIndirectObject} for a reference, the value
	 * else, null when out of range.
	 */
	public Object basicGet(int index) {
		if (index < 0 || index >= size()) {
			return null;
		}
		COSBase item = cosGetArray().get(index);
		// An indirect reference is returned unresolved as a COSIndirectObject, unlike get.
		if (item instanceof org.apache.pdfbox.cos.COSObject) {
			return COSIndirectObject.create((org.apache.pdfbox.cos.COSObject) item, getDoc());
		}
		return wrapChild(item);
	}

	/**
	 * Removes all elements.
	 */
	public void clear() {
		// Removing from the end keeps the index valid at each step and avoids shifting elements.
		while (size() > 0) {
			remove(size() - 1);
		}
	}

	@Override
	public COSObject copyDeep(Map copied) {
		// Keys are PDFBox objects. Registering the result before copying the elements lets a cycle
		// reuse the copy instead of recursing without end.
		Object done = copied.get(cosGetBase());
		if (done instanceof COSObject) {
			return (COSObject) done;
		}
		COSArray result = create();
		copied.put(cosGetBase(), result);
		for (int i = 0; i < size(); i++) {
			// get resolves references, so the copy holds copies of the referenced objects
			// directly.
			result.add(get(i).copyDeep(copied));
		}
		return result;
	}

	@Override
	public COSObject copyShallow() {
		COSArray result = create();
		for (int i = 0; i < size(); i++) {
			// Shares the stored elements and bypasses add: no change mark, no container updates,
			// no listeners.
			result.cosGetArray().add(cosGetArray().get(i));
		}
		return result;
	}

	/**
	 * The PDFBox array wrapped.
	 */
	public org.apache.pdfbox.cos.COSArray cosGetArray() {
		return (org.apache.pdfbox.cos.COSArray) cosGetBase();
	}

	/**
	 * The element at the index, resolved; the null object when missing.
	 */
	public COSObject get(int index) {
		if (index < 0 || index >= size()) {
			return COSNull.NULL;
		}
		// References are resolved; PDFBox null maps to the null object.
		COSObject result = wrapChild(cosGetArray().getObject(index));
		return result == null ? COSNull.NULL : result;
	}

	/**
	 * The index of the element, or -1.
	 */
	public int indexOf(COSObject value) {
		for (int i = 0; i < size(); i++) {
			if (get(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Whether the array is empty.
	 */
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public Iterator<COSObject> iterator() {
		// Iterates a snapshot: changes during iteration are not seen, and removing through the
		// iterator leaves the array as it is.
		List<COSObject> values = new ArrayList<>();
		for (int i = 0; i < size(); i++) {
			values.add(get(i));
		}
		return values.iterator();
	}

	/**
	 * Marks this array changed for the next incremental save.
	 */
	protected void markChanged() {
		COSDocument doc = getDoc();
		if (doc != null) {
			doc.objectChanged(this);
		}
	}

	/**
	 * Removes an element; returns whether it was found.
	 */
	public boolean remove(COSObject value) {
		int index = indexOf(value);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}

	/**
	 * Removes the element at the index; returns it.
	 */
	public COSObject remove(int index) {
		// Read before removal so that listeners and the caller get the old element.
		COSObject old = get(index);
		cosGetArray().remove(index);
		markChanged();
		old.containerChanged(this, false);
		triggerChanged(index, old, COSNull.NULL);
		return old;
	}

	@Override
	public void restoreState(Object state) {
		// A state not made by saveState is ignored.
		if (!(state instanceof List)) {
			return;
		}
		List<?> saved = (List<?>) state;
		// Elements are replaced directly without container updates. Listeners get null arguments,
		// meaning the whole array changed.
		cosGetArray().clear();
		for (Object item : saved) {
			cosGetArray().add((COSBase) item);
		}
		markChanged();
		triggerChanged(null, null, null);
	}

	@Override
	public Object saveState() {
		// The stored PDFBox objects are saved, with references unresolved.
		List<COSBase> result = new ArrayList<>();
		for (int i = 0; i < size(); i++) {
			result.add(cosGetArray().get(i));
		}
		return result;
	}

	/**
	 * Replaces the element at the index; returns the previous one.
	 */
	public COSObject set(int index, COSObject value) {
		if (value == null) {
			value = COSNull.NULL;
		}
		// The old element is read first so it can be told it left this array.
		COSObject old = get(index);
		cosGetArray().set(index, toStorable(value));
		markChanged();
		old.containerChanged(this, false);
		value.containerChanged(this, true);
		triggerChanged(index, old, value);
		return old;
	}

	/**
	 * The number of elements.
	 */
	public int size() {
		return cosGetArray().size();
	}

	@Override
	public String stringValue() {
		return toString();
	}

	/**
	 * The elements as float values (0 for non-numbers).
	 */
	public float[] toFloatArray() {
		float[] result = new float[size()];
		for (int i = 0; i < result.length; i++) {
			// Non-numbers, including the null object, give 0.
			COSNumber number = get(i).asNumber();
			result[i] = number == null ? 0 : number.floatValue();
		}
		return result;
	}
}
