package de.obvara.pdf.cos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.cos.COSBase;

/**
 * A PDF dictionary. {@link #get(COSName)} resolves indirect values and never gives null (the
 * null object instead); {@link #basicGet(COSName)} gives the stored element (a value or an
 * {@link COSIndirectObject}) or null.
 */
public class COSDictionary extends COSObject {

	/**
	 * A new empty dictionary.
	 */
	public static COSDictionary create() {
		// The cast relies on wrap giving a COSDictionary for a PDFBox dictionary.
		return (COSDictionary) wrap(new org.apache.pdfbox.cos.COSDictionary());
	}

	protected COSDictionary(org.apache.pdfbox.cos.COSDictionary base) {
		super(base);
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromDictionary(this);
	}

	/**
	 * Adds all entries of another dictionary.
	 */
	public void addAll(COSDictionary other) {
		for (COSName key : other.keySet()) {
			// get resolves references; put stores an indirect value as a reference again.
			put(key, other.get(key));
		}
	}

	@Override
	public COSDictionary asDictionary() {
		return this;
	}

	/**
	 * The stored element: an {@link COSIndirectObject} for a reference, the value else, null
	 * when missing.
	 */
	public Object basicGet(COSName key) {
		COSBase item = cosGetDict().getItem(key.cosGetName());
		if (item == null) {
			return null;
		}
		// A reference is returned as an indirect object, not resolved.
		if (item instanceof org.apache.pdfbox.cos.COSObject) {
			return COSIndirectObject.create((org.apache.pdfbox.cos.COSObject) item, getDoc());
		}
		return wrapChild(item);
	}

	/**
	 * Removes all entries.
	 */
	public void clear() {
		// Each entry goes through remove, so every removal is marked changed and reported.
		for (COSName key : new ArrayList<>(keySet())) {
			remove(key);
		}
	}

	/**
	 * Whether an entry for the key exists.
	 */
	public boolean containsKey(COSName key) {
		return cosGetDict().containsKey(key.cosGetName());
	}

	@Override
	public COSObject copyDeep(Map copied) {
		// copied maps PDFBox objects to their copies; a dictionary reached twice, or through a
		// cycle, is copied once.
		Object done = copied.get(cosGetBase());
		if (done instanceof COSObject) {
			return (COSObject) done;
		}
		COSDictionary result = createEmptyCopy();
		// Registered before the children are copied, so a cycle back to this dictionary gets this
		// copy and the recursion ends.
		copied.put(cosGetBase(), result);
		for (COSName key : keySet()) {
			// get resolves references, so indirect children are copied deeply too.
			COSObject value = get(key);
			result.put(key, value.copyDeep(copied));
		}
		return result;
	}

	@Override
	public COSObject copyShallow() {
		COSDictionary result = createEmptyCopy();
		for (Map.Entry<org.apache.pdfbox.cos.COSName, COSBase> entry : cosGetDict().entrySet()) {
			// setItem bypasses put: the PDFBox items are shared, references stay references, and
			// nothing is marked or reported.
			result.cosGetDict().setItem(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * The PDFBox dictionary wrapped.
	 */
	public org.apache.pdfbox.cos.COSDictionary cosGetDict() {
		return (org.apache.pdfbox.cos.COSDictionary) cosGetBase();
	}

	protected COSDictionary createEmptyCopy() {
		return create();
	}

	/**
	 * The value for the key, indirect values resolved; the null object when missing.
	 */
	public COSObject get(COSName key) {
		if (key == null) {
			return COSNull.NULL;
		}
		// getDictionaryObject resolves references; a missing key and a reference to nothing both
		// give the null object.
		COSObject result = wrapChild(cosGetDict().getDictionaryObject(key.cosGetName()));
		return result == null ? COSNull.NULL : result;
	}

	/**
	 * Whether the dictionary has no entries.
	 */
	public boolean isEmpty() {
		return cosGetDict().size() == 0;
	}

	/**
	 * The values, resolved.
	 */
	public Iterator<COSObject> iterator() {
		return values().iterator();
	}

	/**
	 * The keys in order.
	 */
	public Set<COSName> keySet() {
		Set<COSName> result = new LinkedHashSet<>();
		for (org.apache.pdfbox.cos.COSName key : cosGetDict().keySet()) {
			result.add(COSName.wrapName(key));
		}
		return result;
	}

	/**
	 * Sets an entry; a null value removes it. An indirect value is stored as reference. Returns
	 * the previous value or null.
	 */
	public COSObject put(COSName key, COSObject value) {
		// The null object is never stored; putting it removes the entry.
		if (value == null || value.isNull()) {
			return remove(key);
		}
		// Read before setItem overwrites it.
		COSObject old = basicGetValue(key);
		cosGetDict().setItem(key.cosGetName(), toStorable(value));
		markChanged();
		// Putting an equal value again does not tell it that it left its container.
		if (old != null && !old.equals(value)) {
			old.containerChanged(this, false);
		}
		value.containerChanged(this, true);
		// Listeners get the null object, not null, for a key that was missing.
		triggerChanged(key, old == null ? COSNull.NULL : old, value);
		return old;
	}

	private COSObject basicGetValue(COSName key) {
		COSBase item = cosGetDict().getItem(key.cosGetName());
		if (item == null) {
			return null;
		}
		return wrapChild(item);
	}

	/**
	 * Marks this dictionary changed for the next incremental save.
	 */
	protected void markChanged() {
		COSDocument doc = getDoc();
		if (doc != null) {
			doc.objectChanged(this);
		}
	}

	/**
	 * Removes an entry; returns the previous value or null.
	 */
	public COSObject remove(COSName key) {
		COSObject old = basicGetValue(key);
		if (old == null) {
			return null;
		}
		cosGetDict().removeItem(key.cosGetName());
		markChanged();
		old.containerChanged(this, false);
		triggerChanged(key, old, COSNull.NULL);
		return old;
	}

	@Override
	public void restoreState(Object state) {
		if (!(state instanceof Map)) {
			return;
		}
		Map<?, ?> saved = (Map<?, ?>) state;
		// Keys missing from the saved state are removed first; keySet is a fresh set, so removing
		// while iterating is allowed.
		for (COSName key : keySet()) {
			if (!saved.containsKey(key.cosGetName())) {
				remove(key);
			}
		}
		for (Map.Entry<?, ?> entry : saved.entrySet()) {
			org.apache.pdfbox.cos.COSName key = (org.apache.pdfbox.cos.COSName) entry.getKey();
			COSBase value = (COSBase) entry.getValue();
			// Compared by identity: entries still holding the saved item are neither marked nor
			// reported.
			if (cosGetDict().getItem(key) != value) {
				COSObject old = basicGetValue(COSName.wrapName(key));
				cosGetDict().setItem(key, value);
				markChanged();
				triggerChanged(COSName.wrapName(key), old == null ? COSNull.NULL : old, wrapChild(value));
			}
		}
	}

	@Override
	public Object saveState() {
		// A LinkedHashMap keeps the key order; the items are shared, not copied, so restoreState
		// cannot undo changes made inside them.
		Map<org.apache.pdfbox.cos.COSName, COSBase> result = new java.util.LinkedHashMap<>();
		for (Map.Entry<org.apache.pdfbox.cos.COSName, COSBase> entry : cosGetDict().entrySet()) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * The number of entries.
	 */
	public int size() {
		return cosGetDict().size();
	}

	@Override
	public String stringValue() {
		return toString();
	}

	/**
	 * The values, resolved.
	 */
	public Collection<COSObject> values() {
		List<COSObject> result = new ArrayList<>();
		for (COSName key : keySet()) {
			result.add(get(key));
		}
		return result;
	}
}
