package de.obvara.tools.enumeration;

import de.obvara.tools.message.IMessage;

/**
 * An item of an extensible enumeration: a class declares its items as constants and finds them
 * through its {@link EnumMeta} ({@link #getMeta(Class)}). Items are ordered by weight, which is
 * the declaration order unless given.
 */
public class EnumItem implements Comparable<EnumItem> {

	private final String id;

	private String label;

	private IMessage labelMessage;

	private int weight;

	private EnumMeta<?> meta;

	/** The meta data of the item class <code>clazz</code> (one per class). */
	public static <E extends EnumItem> EnumMeta<E> getMeta(Class<E> clazz) {
		return EnumMeta.forClass(clazz);
	}

	public EnumItem(String id) {
		this(id, (String) null);
	}

	/**
	 * The message takes precedence over any plain label; the plain label is used only if the
	 * message yields null.
	 */
	public EnumItem(String id, IMessage label) {
		this(id, (String) null);
		this.labelMessage = label;
	}

	/**
	 * The given weight is kept; register(true) does not overwrite it.
	 */
	public EnumItem(String id, int weight) {
		this.id = id;
		this.weight = weight;
		register(true);
	}

	public EnumItem(String id, String label) {
		this.id = id;
		this.label = label;
		register(false);
	}

	@Override
	public int compareTo(EnumItem other) {
		// Equal weights compare as 0 even when the ids differ.
		return Integer.compare(weight, other.weight);
	}

	/** The id, unique within the enumeration. */
	public String getId() {
		return id;
	}

	/** The label for display, the id if none is given. */
	public String getLabel() {
		// The message is read on every call, so the label follows its current string.
		if (labelMessage != null) {
			String s = labelMessage.getString();
			if (s != null) {
				return s;
			}
		}
		return label == null ? id : label;
	}

	/** The enumeration this item belongs to. */
	public EnumMeta<?> getMetaData() {
		return meta;
	}

	/** The weight that orders the items. */
	public int getWeight() {
		return weight;
	}

	/** <code>true</code> if this is the default item of its enumeration. */
	public boolean isDefault() {
		return meta != null && meta.getDefault() == this;
	}

	/**
	 * Registers the item with the enumeration of its class; items of a {@link Domain} are added by
	 * the domain instead.
	 */
	private void register(boolean weighted) {
		// Domain items skip registration; the domain adds them and sets their weight.
		if (this instanceof DomainItem) {
			return;
		}
		Class<?> clazz = getClass();
		// Constants with a class body are anonymous subclasses; they register with their named
		// superclass's enumeration.
		while (clazz.isAnonymousClass() && clazz.getSuperclass() != null) {
			clazz = clazz.getSuperclass();
		}
		@SuppressWarnings({ "unchecked", "rawtypes" })
		EnumMeta<EnumItem> m = EnumMeta.forClass((Class) clazz);
		if (!weighted) {
			// The weight is the count before adding: the first item gets 0, the second 1.
			this.weight = m.size();
		}
		m.add(this);
	}

	/** Makes this the default item of its enumeration. */
	public void setDefault() {
		// An item without an enumeration ignores this.
		if (meta != null) {
			meta.setDefaultItem(this);
		}
	}

	/** Sets the display label. */
	public void setLabel(String label) {
		this.label = label;
		this.labelMessage = null;
	}

	void setMeta(EnumMeta<?> meta) {
		this.meta = meta;
	}

	/** Sets the weight. */
	protected void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
