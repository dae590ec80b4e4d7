/*
 * A mutable category whose properties are plain fields set by constructors or setters.
 * CategoryRegistry creates one with a null label for each unknown id looked up.
 */
package de.obvara.tools.category;

/**
 * A category with settable properties.
 */
public class GenericCategory implements ICategory {

	private String id;

	private String label;

	private String description;

	private String iconName;

	private String tip;

	private ICategory parent;

	public GenericCategory() {
		super();
	}

	public GenericCategory(String id, String label) {
		this.id = id;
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
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		// With no label the id is shown, e.g. a category built as ("other", null) reads "other".
		return label == null ? id : label;
	}

	@Override
	public ICategory getParent() {
		return parent;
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

	/**
	 * CategoryRegistry reads the id when registering and when removing, so change it only while
	 * the category is unregistered.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setParent(ICategory parent) {
		this.parent = parent;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
