/*
 * Placeholder component with no data of its own; visiting it calls visitFromFill.
 */
package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * A placeholder for unoccupied fields.
 * 
 */
public class UIDLFill extends UIDLComponent {

	public UIDLFill() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromFill(this);
	}

}
