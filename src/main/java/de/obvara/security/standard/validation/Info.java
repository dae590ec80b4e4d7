package de.obvara.security.standard.validation;

/**
 * A labelled piece of information about a validated object, for display.
 */
public class Info {

	private final String label;

	private final Object value;

	public Info(String label, Object value) {
		super();
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The value as text, empty for none.
	 */
	public String getStringValue() {
		// Never null, so toString and display code can print it without a check.
		return value == null ? "" : String.valueOf(value); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return label + ": " + getStringValue(); //$NON-NLS-1$
	}
}
