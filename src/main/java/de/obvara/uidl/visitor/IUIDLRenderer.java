/*
 * Visitor that also exposes rendered components by key and takes a parent container object.
 */
package de.obvara.uidl.visitor;

import java.util.Map;

public interface IUIDLRenderer extends IUIDLVisitor {

	public Map<String, Object> getComponents();

	public Object lookupComponent(String key);

	public void setContainer(Object container);

}
