package de.obvara.tools.presentation;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled group of properties (label/value pairs) and nested groups, shown as a property
 * sheet.
 */
public class PropertyPresentationGroup {

	/**
	 * One property of a group.
	 */
	public static class Property {

		private final String label;

		private final Object value;

		public Property(String label, Object value) {
			this.label = label;
			this.value = value;
		}

		public String getLabel() {
			return label;
		}

		public Object getValue() {
			return value;
		}

		@Override
		public String toString() {
			// A null label or value prints as "null".
			return label + ": " + value; //$NON-NLS-1$
		}
	}

	private final String label;

	/**
	 * Property and group objects mixed in insertion order; callers tell them apart by type.
	 */
	private final List<Object> children = new ArrayList<>();

	public PropertyPresentationGroup(String label) {
		this.label = label;
	}

	public PropertyPresentationGroup addGroup(PropertyPresentationGroup group) {
		children.add(group);
		// Returns the group passed, so it can be filled right after adding.
		return group;
	}

	public Property addProperty(String label, Object value) {
		Property property = new Property(label, value);
		children.add(property);
		return property;
	}

	/**
	 * @return the {@link Property}s and {@link PropertyPresentationGroup}s in their order
	 */
	public List<Object> getChildren() {
		// The live list, not a copy: changes through it change the group.
		return children;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return label + " " + children; //$NON-NLS-1$
	}
}
