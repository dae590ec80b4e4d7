package de.obvara.pdf.cos;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import org.apache.pdfbox.cos.COSBase;

/**
 * An object implemented on top of a COS object (a dictionary, stream or array): the catalog,
 * the trailer and all PD objects. Each class has a {@link MetaClass} ({@code META}) that creates
 * its instances from COS objects, choosing the subclass the object's entries call for.
 */
public abstract class COSBasedObject {

	/**
	 * Creates the instances of one class from COS objects.
	 */
	public static class MetaClass<T extends COSBasedObject> {

		private final Class<?> instanceClass;

		private final Function<COSObject, ? extends T> constructor;

		public MetaClass(Class<?> instanceClass, Function<COSObject, ? extends T> constructor) {
			this.instanceClass = instanceClass;
			this.constructor = constructor;
		}

		/**
		 * The object for the COS object, or null for null or the null object. One instance per
		 * COS object and class is kept while it is used.
		 */
		@SuppressWarnings("unchecked")
		public T createFromCos(COSObject object) {
			// A Java null and the null object both give null before the cache is touched.
			if (object == null || object.isNull()) {
				return null;
			}
			// The subclass is chosen first, so the cache is keyed by the class actually built; a
			// meta class that picks another subclass shares that subclass's instance.
			MetaClass<?> meta = doDetermineClass(object);
			// A meta class that returns null from doDetermineClass makes this give null.
			if (meta == null) {
				return null;
			}
			// CACHE is a WeakHashMap, which is not thread-safe, so every read and write of it
			// holds this lock.
			synchronized (CACHE) {
				Map<Class<?>, WeakReference<COSBasedObject>> byClass = CACHE.get(object.cosGetBase());
				if (byClass == null) {
					byClass = new HashMap<>();
					CACHE.put(object.cosGetBase(), byClass);
				}
				WeakReference<COSBasedObject> ref = byClass.get(meta.getInstanceClass());
				COSBasedObject cached = ref == null ? null : ref.get();
				// The WeakHashMap matches keys by equals; the identity check makes a new instance
				// when an equal but different base hit the entry.
				if (cached != null && cached.cosGetObject().cosGetBase() == object.cosGetBase()) {
					return (T) cached;
				}
				// The chosen meta class's constructor builds the instance, not necessarily this
				// one's.
				COSBasedObject result = meta.constructor.apply(object);
				// A weak reference, so the cache keeps neither the instance nor, through it, its
				// key alive.
				byClass.put(meta.getInstanceClass(), new WeakReference<>(result));
				return (T) result;
			}
		}

		/**
		 * A new object with a new COS object, initialized as the class requires.
		 */
		public T createNew() {
			// Initialized before it is cached, so no caller gets it half set up.
			T result = constructor.apply(doCreateCOSObject());
			result.initializeFromScratch();
			synchronized (CACHE) {
				Map<Class<?>, WeakReference<COSBasedObject>> byClass = new HashMap<>();
				// Keyed by the runtime class; createFromCos finds it again only through a meta
				// class whose instance class is that same class.
				byClass.put(result.getClass(), new WeakReference<>(result));
				CACHE.put(result.cosGetObject().cosGetBase(), byClass);
			}
			return result;
		}

		/**
		 * The COS object a new instance is built on.
		 */
		protected COSObject doCreateCOSObject() {
			return COSDictionary.create();
		}

		/**
		 * The meta class of the subclass the object calls for; this one by default.
		 */
		protected MetaClass<?> doDetermineClass(COSObject object) {
			// Subclasses override this to pick a meta class from the object's entries; null makes
			// createFromCos give null.
			return this;
		}

		/**
		 * The class of the instances.
		 */
		public Class<?> getInstanceClass() {
			return instanceClass;
		}

		@Override
		public String toString() {
			return "META " + instanceClass.getName(); //$NON-NLS-1$
		}
	}

	/**
	 * Maps a PDFBox object to one weakly held wrapper per class; an entry goes once the PDFBox
	 * object is no longer referenced.
	 */
	private static final Map<COSBase, Map<Class<?>, WeakReference<COSBasedObject>>> CACHE = new WeakHashMap<>();

	private final COSObject object;

	protected COSBasedObject(COSObject object) {
		this.object = object;
	}

	/**
	 * The dictionary of this object (of its stream for a stream based object), or null.
	 */
	public COSDictionary cosGetDict() {
		// A stream's entries live in its dictionary, so streams are checked before asDictionary.
		if (object instanceof COSStream) {
			return ((COSStream) object).getDict();
		}
		return object.asDictionary();
	}

	/**
	 * The document of the COS object, or null.
	 */
	public COSDocument cosGetDoc() {
		return object.getDoc();
	}

	/**
	 * The value of an entry, resolved; the null object when missing.
	 */
	public COSObject cosGetField(COSName name) {
		COSDictionary dict = cosGetDict();
		// With no dictionary the result is the null object, never null.
		return dict == null ? COSNull.NULL : dict.get(name);
	}

	/**
	 * Whether the dictionary has an entry for the key.
	 */
	public boolean cosHasField(COSName name) {
		COSDictionary dict = cosGetDict();
		return dict != null && dict.containsKey(name);
	}

	/**
	 * The COS object this object is built on.
	 */
	public COSObject cosGetObject() {
		return object;
	}

	/**
	 * Removes an entry; returns the previous value or null.
	 */
	public COSObject cosRemoveField(COSName name) {
		COSDictionary dict = cosGetDict();
		return dict == null ? null : dict.remove(name);
	}

	/**
	 * Sets an entry (null removes it); returns the previous value or null.
	 */
	public COSObject cosSetField(COSName name, COSObject value) {
		return cosGetDict().put(name, value);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Classes must match exactly, so wrappers of different classes on one COS object are
		// unequal even though their hash codes are equal.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return ((COSBasedObject) obj).object.equals(object);
	}

	/**
	 * A transient attribute kept with the COS object.
	 */
	public Object getAttribute(Object key) {
		return object.getAttribute(key);
	}

	/**
	 * A boolean entry, or the default.
	 */
	public boolean getFieldBoolean(COSName name, boolean defaultValue) {
		COSBoolean value = cosGetField(name).asBoolean();
		return value == null ? defaultValue : value.booleanValue();
	}

	/**
	 * A number entry as float, or the default.
	 */
	public float getFieldFixed(COSName name, float defaultValue) {
		COSNumber value = cosGetField(name).asNumber();
		return value == null ? defaultValue : value.floatValue();
	}

	/**
	 * A number entry as int, or the default.
	 */
	public int getFieldInt(COSName name, int defaultValue) {
		COSNumber value = cosGetField(name).asNumber();
		return value == null ? defaultValue : value.intValue();
	}

	/**
	 * A string or name entry as text, or the default.
	 */
	public String getFieldString(COSName name, String defaultValue) {
		COSObject value = cosGetField(name);
		// Only strings and names count; a number or boolean entry gives the default.
		if (value.asString() != null || value.asName() != null) {
			return value.stringValue();
		}
		return defaultValue;
	}

	@Override
	public int hashCode() {
		return object.hashCode();
	}

	/**
	 * Sets the required entries of a new object.
	 */
	protected void initializeFromScratch() {
		// nothing required by default
	}

	/**
	 * Sets a transient attribute kept with the COS object; returns the previous value.
	 */
	public Object setAttribute(Object key, Object value) {
		return object.setAttribute(key, value);
	}

	/**
	 * Sets a boolean entry.
	 */
	public void setFieldBoolean(COSName name, boolean value) {
		cosSetField(name, COSBoolean.create(value));
	}

	/**
	 * Sets a number entry.
	 */
	public void setFieldFixed(COSName name, float value) {
		cosSetField(name, COSFixed.create(value));
	}

	/**
	 * Sets an integer entry.
	 */
	public void setFieldInt(COSName name, int value) {
		cosSetField(name, COSInteger.create(value));
	}

	/**
	 * Sets a name entry (null removes it).
	 */
	public void setFieldName(COSName name, String value) {
		cosSetField(name, value == null ? null : COSName.create(value));
	}

	/**
	 * Sets a text string entry (null removes it).
	 */
	public void setFieldString(COSName name, String value) {
		cosSetField(name, value == null ? null : COSString.create(value));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + object; //$NON-NLS-1$
	}
}
