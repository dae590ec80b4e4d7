/*
 * Base class of every node in a UIDL tree, holding the parent link, the layout constraint, grid
 * offsets and widths, the runtime widget and an id; each subclass implements accept to call its
 * own visitor method.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.obvara.uidl.visitor.IUIDLVisitor;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@type")
public abstract class UIDLComponent {

	/**
	 * Not written to JSON; it is filled in on reading from the owning container's managed children
	 * list, or by addChild.
	 */
	@JsonBackReference
	private UIDLComponent parent;

	private String constraint;

	/**
	 * Runtime-only toolkit widget that is never serialized; views cast it and skip the component
	 * while it is null.
	 */
	@JsonIgnore
	private Object impl;

	/**
	 * The four geometry fields start at -1 and keep that value until set.
	 */
	private int offsetX = -1;

	private int offsetY = -1;

	private int widthX = -1;

	private int widthY = -1;

	/**
	 * A string identifying this component
	 */
	private String id;

	protected UIDLComponent() {
		super();
	}

	public abstract Object accept(IUIDLVisitor visitor);

	public String getConstraint() {
		return constraint;
	}

	public String getId() {
		return id;
	}

	public Object getImpl() {
		return impl;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public UIDLComponent getParent() {
		return parent;
	}

	public int getWidthX() {
		return widthX;
	}

	public int getWidthY() {
		return widthY;
	}

	public void setConstraint(String constraint) {
		this.constraint = constraint;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImpl(Object impl) {
		this.impl = impl;
	}

	public void setOffsetX(int beginX) {
		this.offsetX = beginX;
	}

	public void setOffsetY(int beginY) {
		this.offsetY = beginY;
	}

	public void setParent(UIDLComponent parent) {
		this.parent = parent;
	}

	public void setWidthX(int endX) {
		this.widthX = endX;
	}

	public void setWidthY(int endY) {
		this.widthY = endY;
	}

}
