/*
 * Base for components that hold an ordered list of children, an optional value model used as the
 * model context of their nested scope, and a layout.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

public abstract class UIDLContainer extends UIDLComponent {

	@JsonManagedReference
	private List<UIDLComponent> children;

	@JsonDeserialize(converter = UIDLModelConverter.class)
	private UIDLModel value;

	private UIDLLayout layout;

	protected UIDLContainer() {
		super();
		children = new ArrayList<>();
	}

	/**
	 * Appends the child and sets its back-link, keeping getParent consistent with the children
	 * list.
	 */
	public void addChild(UIDLComponent component) {
		children.add(component);
		component.setParent(this);
	}

	public List<UIDLComponent> getChildren() {
		return children;
	}

	public UIDLLayout getLayout() {
		return layout;
	}

	public UIDLModel getValue() {
		return value;
	}

	/**
	 * Stores the list as given, without setting the parent links of its elements.
	 */
	public void setChildren(List<UIDLComponent> children) {
		this.children = children;
	}

	public void setLayout(UIDLLayout layout) {
		this.layout = layout;
	}

	public void setValue(UIDLModel value) {
		this.value = value;
	}

}
