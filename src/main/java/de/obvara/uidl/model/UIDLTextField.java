/*
 * Text field component whose displayed text is a UIDLModel, which Jackson builds through
 * UIDLModelConverter; accept hands the field to the visitor's text field method.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.obvara.uidl.visitor.IUIDLVisitor;

public class UIDLTextField extends UIDLComponent {

	@JsonDeserialize(converter = UIDLModelConverter.class)
	private UIDLModel text;

	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromTextField(this);
	}

	public UIDLModel getText() {
		return text;
	}

	public void setText(UIDLModel text) {
		this.text = text;
	}
}
