package de.obvara.uidl.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * Check box node with a selected model, converted to Boolean when shown, and a text model for its
 * caption; in JSON both fields accept plain strings, "@" expressions or typed model objects.
 */
public class UIDLCheckBox extends UIDLComponent {

	@JsonDeserialize(converter = UIDLModelConverter.class)
	private UIDLModel selected;

	@JsonDeserialize(converter = UIDLModelConverter.class)
	private UIDLModel text;

	public UIDLCheckBox() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromCheckBox(this);
	}

	public UIDLModel getSelected() {
		return selected;
	}

	public UIDLModel getText() {
		return text;
	}

	public void setSelected(UIDLModel selected) {
		this.selected = selected;
	}

	public void setText(UIDLModel label) {
		this.text = label;
	}

}
