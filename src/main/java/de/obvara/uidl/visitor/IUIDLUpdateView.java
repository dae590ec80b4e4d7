/*
 * Visitor variant that, like the model updater, is configured with a UIDLScope.
 */
package de.obvara.uidl.visitor;

import de.obvara.uidl.model.UIDLScope;

public interface IUIDLUpdateView extends IUIDLVisitor {

	public void setScope(UIDLScope scope);

}
