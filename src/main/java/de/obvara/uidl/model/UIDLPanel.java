/*
 * Plain container with no properties of its own, dispatched to visitFromPanel.
 */
package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

public class UIDLPanel extends UIDLContainer {

	public UIDLPanel() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromPanel(this);
	}

}
