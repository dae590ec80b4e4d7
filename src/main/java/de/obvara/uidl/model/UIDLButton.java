package de.obvara.uidl.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * Button node holding a text model for its caption and an optional onSelection model that is
 * performed when the button is clicked; accept dispatches to the visitor's button method.
 */
public class UIDLButton extends UIDLComponent {

	@JsonDeserialize(converter = UIDLModelConverter.class)
	private UIDLModel text;

	/**
	 * While this is null, the update view attaches no click action.
	 */
	@JsonDeserialize(converter = UIDLModelConverter.class)
	private UIDLModel onSelection;

	public UIDLButton() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromButton(this);
	}

	public UIDLModel getOnSelection() {
		return onSelection;
	}

	public UIDLModel getText() {
		return text;
	}

	public void setOnSelection(UIDLModel onSelection) {
		this.onSelection = onSelection;
	}

	public void setText(UIDLModel text) {
		this.text = text;
	}

}
