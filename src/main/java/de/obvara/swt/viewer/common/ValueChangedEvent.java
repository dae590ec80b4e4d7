package de.obvara.swt.viewer.common;

import java.util.EventObject;

/**
 * The value of a {@link Viewer} changed.
 */
public class ValueChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * This is transient, so a deserialized event loses the value and getValue then returns null.
	 */
	private final transient Object value;

	public ValueChangedEvent(Viewer<?> viewer, Object value) {
		super(viewer);
		this.value = value;
	}

	/**
	 * The new value.
	 */
	public Object getValue() {
		return value;
	}

	public Viewer<?> getViewer() {
		return (Viewer<?>) getSource();
	}
}
