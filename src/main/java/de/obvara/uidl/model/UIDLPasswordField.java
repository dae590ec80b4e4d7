/*
 * Text field that keeps the inherited text model but dispatches to visitFromPasswordField.
 */
package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

public class UIDLPasswordField extends UIDLTextField {

	public UIDLPasswordField() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromPasswordField(this);
	}

}
