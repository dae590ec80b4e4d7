package de.obvara.pdf.cos;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.pdfbox.cos.COSBase;

/**
 * The base of all PDF (COS) objects.
 * <p>
 * Each object wraps the PDFBox object that holds its value, so PDFBox parses, writes and saves
 * the object graph. For one PDFBox object there is one wrapper at a time; listeners and
 * attributes are kept per PDFBox object, so they survive a wrapper being collected.
 */
public abstract class COSObject {

	/**
	 * The slot reported to listeners when the object is added to or removed from a container.
	 */
	public static final Object SLOT_CONTAINER = new Object() {
		@Override
		public String toString() {
			return "container"; //$NON-NLS-1$
		}
	};

	/**
	 * Listeners, attributes and container state of one PDFBox object.
	 */
	static class State {
		/**
		 * The fields stay null until first needed, and readers treat null as none.
		 */
		List<ICOSObjectListener> listeners;
		Map<Object, Object> attributes;
		boolean contained;
		/**
		 * Set only by containerChanged; it becomes true once the object is removed.
		 */
		boolean dangling;
	}

	/**
	 * Values are weak references because a wrapper holds its PDFBox object strongly. A strong
	 * value would keep its own key alive, and the entry would never be dropped.
	 */
	private static final Map<COSBase, WeakReference<COSObject>> WRAPPERS = new WeakHashMap<>();

	/**
	 * Keys are matched with the PDFBox object's equals and hashCode, so PDFBox objects that are
	 * equal share one State.
	 */
	private static final Map<COSBase, State> STATES = new WeakHashMap<>();

	/**
	 * The wrapper for a PDFBox object; indirect references are resolved. {@code null} gives
	 * {@code null}.
	 */
	public static COSObject wrap(COSBase base) {
		// Only one level of reference is resolved. The target may itself be missing, which is why
		// the null check comes next.
		if (base instanceof org.apache.pdfbox.cos.COSObject) {
			base = ((org.apache.pdfbox.cos.COSObject) base).getObject();
		}
		if (base == null) {
			return null;
		}
		if (base instanceof org.apache.pdfbox.cos.COSNull) {
			return COSNull.NULL;
		}
		// One lock covers lookup and insert, so two threads wrapping the same object cannot end up
		// with two live wrappers.
		synchronized (WRAPPERS) {
			WeakReference<COSObject> ref = WRAPPERS.get(base);
			COSObject result = ref == null ? null : ref.get();
			// The map matches keys by equals, so an entry may belong to a different but equal
			// PDFBox object. Only a wrapper around this very object is reused; otherwise a new one
			// replaces the entry.
			if (result != null && result.cosBase == base) {
				return result;
			}
			result = create(base);
			// Names are never cached, so each wrap of a name gives a new wrapper. That is enough
			// because names compare by value.
			if (!(base instanceof org.apache.pdfbox.cos.COSName)) {
				WRAPPERS.put(base, new WeakReference<>(result));
			}
			return result;
		}
	}

	private static COSObject create(COSBase base) {
		// COSStream is checked before COSDictionary because PDFBox streams are dictionaries too.
		// In the reverse order, streams would come out as plain dictionaries.
		if (base instanceof org.apache.pdfbox.cos.COSStream) {
			return new COSStream((org.apache.pdfbox.cos.COSStream) base);
		}
		if (base instanceof org.apache.pdfbox.cos.COSDictionary) {
			return new COSDictionary((org.apache.pdfbox.cos.COSDictionary) base);
		}
		if (base instanceof org.apache.pdfbox.cos.COSArray) {
			return new COSArray((org.apache.pdfbox.cos.COSArray) base);
		}
		if (base instanceof org.apache.pdfbox.cos.COSName) {
			return new COSName((org.apache.pdfbox.cos.COSName) base);
		}
		if (base instanceof org.apache.pdfbox.cos.COSString) {
			return new COSString((org.apache.pdfbox.cos.COSString) base);
		}
		if (base instanceof org.apache.pdfbox.cos.COSInteger) {
			return new COSInteger((org.apache.pdfbox.cos.COSInteger) base);
		}
		if (base instanceof org.apache.pdfbox.cos.COSFloat) {
			return new COSFixed((org.apache.pdfbox.cos.COSFloat) base);
		}
		if (base instanceof org.apache.pdfbox.cos.COSBoolean) {
			return new COSBoolean((org.apache.pdfbox.cos.COSBoolean) base);
		}
		// Any other PDFBox type maps to the null object.
		return COSNull.NULL;
	}

	/**
	 * The PDFBox value of an object given as PDFBox reference if the object is indirect in its
	 * document, else the value itself.
	 */
	static COSBase toStorable(COSObject object) {
		// A missing value is stored as the PDF null.
		if (object == null) {
			return org.apache.pdfbox.cos.COSNull.NULL;
		}
		COSIndirectObject io = object.getIndirectObject();
		// An indirect object is stored through its reference, so it stays one object of the
		// document rather than being inlined.
		if (io != null) {
			return io.cosGetReference();
		}
		return object.cosBase;
	}

	private final COSBase cosBase;

	private COSDocument doc;

	protected COSObject(COSBase cosBase) {
		this.cosBase = cosBase;
	}

	/**
	 * Visits this object.
	 */
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromObject(this);
	}

	/**
	 * Adds a listener told of every change of this object.
	 */
	public void addObjectListener(ICOSObjectListener listener) {
		// This creates the state, so a listener added before any change is kept.
		State state = state(true);
		synchronized (state) {
			if (state.listeners == null) {
				state.listeners = new ArrayList<>();
			}
			// Adding the same listener twice has no effect; it is told once per change.
			if (!state.listeners.contains(listener)) {
				state.listeners.add(listener);
			}
		}
	}

	/**
	 * This object as array, or null.
	 */
	public COSArray asArray() {
		return null;
	}

	/**
	 * This object as boolean, or null.
	 */
	public COSBoolean asBoolean() {
		return null;
	}

	/**
	 * This object as dictionary, or null.
	 */
	public COSDictionary asDictionary() {
		return null;
	}

	/**
	 * This object as real number, or null.
	 */
	public COSFixed asFixed() {
		return null;
	}

	/**
	 * This object as integer, or null.
	 */
	public COSInteger asInteger() {
		return null;
	}

	/**
	 * This object as name, or null.
	 */
	public COSName asName() {
		return null;
	}

	/**
	 * This object as number (integer or real), or null.
	 */
	public COSNumber asNumber() {
		return null;
	}

	/**
	 * This object as stream, or null.
	 */
	public COSStream asStream() {
		return null;
	}

	/**
	 * This object as string, or null.
	 */
	public COSString asString() {
		return null;
	}

	/**
	 * A boolean value of this object, or the default.
	 */
	public boolean booleanValue(boolean defaultValue) {
		return defaultValue;
	}

	/**
	 * A deep copy: indirect objects inside are copied too.
	 */
	public COSObject copyDeep() {
		// The map starts empty. Containers use it to copy each reached object once, which also
		// stops cycles.
		return copyDeep(new HashMap<>());
	}

	/**
	 * A deep copy; objects copied already (key: original PDFBox object) are reused from the map.
	 */
	public COSObject copyDeep(Map copied) {
		// Objects without children have nothing deeper to copy.
		return copyShallow();
	}

	/**
	 * A copy if this object lives in a container or is indirect, else this object.
	 */
	public COSObject copyOptional() {
		// An object already placed (indirect, or in a container) is copied, so that putting it
		// somewhere else does not share it. A free object is used as is.
		if (getIndirectObject() != null || isContained()) {
			return copyShallow();
		}
		return this;
	}

	/**
	 * A copy of this object, sharing the values of a container.
	 */
	public abstract COSObject copyShallow();

	/**
	 * The PDFBox object wrapped.
	 */
	public COSBase cosGetBase() {
		return cosBase;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof COSObject)) {
			return false;
		}
		COSBase other = ((COSObject) obj).cosBase;
		// Containers and streams are equal only when they wrap the very same PDFBox object. Simple
		// values are also equal when their PDFBox values are equal.
		return cosBase == other || (isValueObject() && cosBase.equals(other));
	}

	/**
	 * Tells the listeners that a slot of this object changed.
	 */
	protected void triggerChanged(Object slot, Object oldValue, Object newValue) {
		// Without state nobody listens; state(false) avoids creating one just to find that out.
		State state = state(false);
		if (state == null) {
			return;
		}
		List<ICOSObjectListener> copy;
		synchronized (state) {
			if (state.listeners == null || state.listeners.isEmpty()) {
				return;
			}
			// Listeners are called on a copy and outside the lock. A listener may therefore add or
			// remove listeners, and no lock is held while it runs.
			copy = new ArrayList<>(state.listeners);
		}
		for (ICOSObjectListener listener : copy) {
			listener.changed(this, slot, oldValue, newValue);
		}
	}

	/**
	 * A transient attribute (not part of the PDF) kept with this object.
	 */
	public Object getAttribute(Object key) {
		State state = state(false);
		if (state == null) {
			return null;
		}
		synchronized (state) {
			return state.attributes == null ? null : state.attributes.get(key);
		}
	}

	/**
	 * The document this object belongs to, or null.
	 */
	public COSDocument getDoc() {
		return doc;
	}

	/**
	 * The indirect object holding this object in its document, or null when it is direct.
	 */
	public COSIndirectObject getIndirectObject() {
		COSDocument document = getDoc();
		// Simple values are never indirect, even inside a document.
		if (document == null || isValueObject()) {
			return null;
		}
		return document.getIndirectObject(this);
	}

	@Override
	public int hashCode() {
		// This hashes the PDFBox object, not the wrapper, so two wrappers of one object hash
		// alike, matching equals.
		return isValueObject() ? cosBase.hashCode() : System.identityHashCode(cosBase);
	}

	/**
	 * Whether this object has been removed from the container that held it.
	 */
	public boolean isDangling() {
		State state = state(false);
		if (state == null) {
			return false;
		}
		synchronized (state) {
			return state.dangling;
		}
	}

	/**
	 * Whether this object is held by a container known to this model.
	 */
	protected boolean isContained() {
		State state = state(false);
		if (state == null) {
			return false;
		}
		synchronized (state) {
			return state.contained;
		}
	}

	/**
	 * Whether this object is indirect in its document.
	 */
	public boolean isIndirect() {
		return getIndirectObject() != null;
	}

	/**
	 * Whether this is the null object.
	 */
	public boolean isNull() {
		return false;
	}

	/**
	 * Whether this object is a simple value compared by value (numbers, names, strings, booleans).
	 */
	protected boolean isValueObject() {
		return false;
	}

	/**
	 * Called when this object is added to ({@code container} not null) or removed from a
	 * container.
	 */
	void containerChanged(COSObject container, boolean added) {
		if (isValueObject()) {
			// simple values are shared by value and have no place of their own
			return;
		}
		State state = state(true);
		synchronized (state) {
			// After this, contained and dangling are always opposite; removal marks the object
			// dangling.
			state.contained = added;
			state.dangling = !added;
		}
		// An added object takes its container's document only when it has none yet.
		if (added && container != null && doc == null) {
			setDoc(container.getDoc());
		}
		// Listeners get (null, container) on add and (container, null) on removal, both under
		// SLOT_CONTAINER.
		triggerChanged(SLOT_CONTAINER, added ? null : container, added ? container : null);
	}

	/**
	 * Removes a listener.
	 */
	public void removeObjectListener(ICOSObjectListener listener) {
		State state = state(false);
		if (state == null) {
			return;
		}
		synchronized (state) {
			if (state.listeners != null) {
				state.listeners.remove(listener);
			}
		}
	}

	/**
	 * Restores the content saved by {@link #saveState()}.
	 */
	public void restoreState(Object state) {
		// simple values have no state to restore
	}

	/**
	 * A snapshot of the content (the entries of a container, not copied deeply) for
	 * {@link #restoreState(Object)}.
	 */
	public Object saveState() {
		return null;
	}

	/**
	 * Sets a transient attribute; returns the previous value.
	 */
	public Object setAttribute(Object key, Object value) {
		State state = state(true);
		synchronized (state) {
			if (state.attributes == null) {
				state.attributes = new HashMap<>();
			}
			// A null value removes the key; either way the previous value is returned.
			return value == null ? state.attributes.remove(key) : state.attributes.put(key, value);
		}
	}

	/**
	 * Associates this object with a document.
	 */
	protected void setDoc(COSDocument doc) {
		this.doc = doc;
	}

	private State state(boolean create) {
		synchronized (STATES) {
			// Lookup and insert happen under one lock, so each PDFBox object gets one State even
			// across threads.
			State state = STATES.get(cosBase);
			if (state == null && create) {
				state = new State();
				STATES.put(cosBase, state);
			}
			return state;
		}
	}

	/**
	 * A textual value of this object (the text of a string, the name of a name).
	 */
	public String stringValue() {
		return String.valueOf(cosBase);
	}

	@Override
	public String toString() {
		return String.valueOf(cosBase);
	}

	/**
	 * Wraps a child object found in this object, giving it this object's document.
	 */
	protected COSObject wrapChild(COSBase child) {
		COSObject result = wrap(child);
		// The null object and simple values get no document and no state; they are shared.
		if (result != null && !result.isNull() && !result.isValueObject()) {
			if (result.doc == null && doc != null) {
				result.setDoc(doc);
			}
			// Only contained is set here; no listener event is sent.
			State state = result.state(true);
			synchronized (state) {
				state.contained = true;
			}
		}
		return result;
	}
}
