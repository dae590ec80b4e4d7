/*
 * Attaches a label, description, icon name and tip to any object from outside, all settable after
 * creation; the create factories set the label and optionally the description.
 */
package de.obvara.tools.presentation;

/**
 * Gives an object a presentation (label, description, icon, tip) from outside.
 */
public class PresentationAdapter implements IPresentationSupport {

	public static PresentationAdapter create(Object object, String label) {
		return new PresentationAdapter(object, label);
	}

	public static PresentationAdapter create(Object object, String label, String description) {
		PresentationAdapter adapter = new PresentationAdapter(object, label);
		adapter.setDescription(description);
		return adapter;
	}

	/**
	 * The described object; only toString and getObject read it.
	 */
	private final Object object;

	private String label;

	private String description;

	private String iconName;

	private String tip;

	public PresentationAdapter(Object object, String label) {
		this.object = object;
		this.label = label;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public Object getObject() {
		return object;
	}

	@Override
	public String getTip() {
		return tip;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public String toString() {
		// Without a label the wrapped object's string value is shown: create(42, null) gives "42",
		// and a null object gives "null".
		return label == null ? String.valueOf(object) : label;
	}
}
