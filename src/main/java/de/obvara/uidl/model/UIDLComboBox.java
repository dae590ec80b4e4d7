package de.obvara.uidl.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * Combo box node: the domain model supplies the item list and must be convertible to a List, and
 * the selectedItem model supplies the chosen entry; JSON values for both pass through
 * UIDLModelConverter.
 */
public class UIDLComboBox extends UIDLComponent {

	@JsonDeserialize(converter = UIDLModelConverter.class)
	private UIDLModel domain;

	@JsonDeserialize(converter = UIDLModelConverter.class)
	private UIDLModel selectedItem;

	public UIDLComboBox() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromComboBox(this);
	}

	public UIDLModel getDomain() {
		return domain;
	}

	public UIDLModel getSelectedItem() {
		return selectedItem;
	}

	public void setDomain(UIDLModel domain) {
		this.domain = domain;
	}

	public void setSelectedItem(UIDLModel selectedItem) {
		this.selectedItem = selectedItem;
	}
}
