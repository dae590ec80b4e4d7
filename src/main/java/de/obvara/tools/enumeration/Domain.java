package de.obvara.tools.enumeration;

import java.util.Objects;

/**
 * An enumeration built at run time from values, e.g. the choices of a combo box. It may allow
 * no selection (nullable) and values not among its items (extendable).
 */
public class Domain<T> extends EnumMeta<DomainItem<T>> {

	private boolean nullable;

	private boolean extendable;

	public Domain() {
		// The raw item class makes getItems return DomainItem arrays.
		super(DomainItem.class);
	}

	/** Adds an item for <code>value</code>, its id being the value's string form. */
	public DomainItem<T> createItem(T value) {
		// A null value gets the empty id. Values with equal string forms share an id, and getItem
		// finds only the first.
		DomainItem<T> item = new DomainItem<>(value == null ? "" : String.valueOf(value), value);
		add(item);
		// Weight is the position, so items order as they were added: 0, 1, 2...
		item.setWeight(size() - 1);
		return item;
	}

	/** The item whose value equals <code>value</code>, null if none. */
	public synchronized DomainItem<T> findItem(T value) {
		for (DomainItem<T> item : getItemList()) {
			// Objects.equals lets a null value be found.
			if (Objects.equals(item.getObject(), value)) {
				return item;
			}
		}
		return null;
	}

	/** The item whose value equals <code>value</code>, the default if none. */
	public DomainItem<T> findItemOrDefault(T value) {
		DomainItem<T> item = findItem(value);
		return item == null ? getDefault() : item;
	}

	public boolean isExtendable() {
		return extendable;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setExtendable(boolean extendable) {
		this.extendable = extendable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}
}
