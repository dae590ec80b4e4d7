/*
 * Leaf component carrying a single text model, read from JSON as a string, "@" expression or typed
 * model, and dispatched to visitFromLabel.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.obvara.uidl.visitor.IUIDLVisitor;

public class UIDLLabel extends UIDLComponent {

	@JsonDeserialize(converter = UIDLModelConverter.class)
	private UIDLModel text;

	public UIDLLabel() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromLabel(this);
	}

	public UIDLModel getText() {
		return text;
	}

	public void setText(UIDLModel text) {
		this.text = text;
	}

}
