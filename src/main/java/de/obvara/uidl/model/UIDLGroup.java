/*
 * Container with a text model; the properties update view turns its value into the titled border
 * of the group's panel.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.obvara.uidl.visitor.IUIDLVisitor;

public class UIDLGroup extends UIDLContainer {

	@JsonDeserialize(converter = UIDLModelConverter.class)
	private UIDLModel text;

	public UIDLGroup() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromGroup(this);
	}

	public UIDLModel getText() {
		return text;
	}

	public void setText(UIDLModel text) {
		this.text = text;
	}

}
