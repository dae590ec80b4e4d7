package de.obvara.tools.enumeration;

/**
 * An item of a {@link Domain}: a value with an id and label.
 */
public class DomainItem<T> extends EnumItem {

	private final T object;

	public DomainItem(String id, T object) {
		// No label, so getLabel falls back to the id.
		super(id, (String) null);
		this.object = object;
	}

	/** The value the item stands for. */
	public T getObject() {
		return object;
	}
}
