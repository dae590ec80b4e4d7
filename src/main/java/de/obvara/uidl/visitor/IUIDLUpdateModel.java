/*
 * Visitor variant that is configured with a UIDLScope through setScope.
 */
package de.obvara.uidl.visitor;

import de.obvara.uidl.model.UIDLScope;

public interface IUIDLUpdateModel extends IUIDLVisitor {

	public void setScope(UIDLScope scope);
	
}
