/*
 * Base renderer that walks the tree as CommonUIDLVisitor does, keeps a key-to-object map of
 * rendered components for lookup, and holds an optional parent container. Because every component
 * result is also copied into the overall result, visitFromUI returns whatever the root component's
 * accept produced.
 */
package de.obvara.uidl.visitor;

import java.util.HashMap;
import java.util.Map;

public class CommonUIDLRenderer extends CommonUIDLVisitor implements
		IUIDLRenderer {

	/**
	 * The parent container
	 */
	private Object container;

	private final Map<String, Object> components = new HashMap();

	public CommonUIDLRenderer() {
	}

	public CommonUIDLRenderer(Object container) {
		setContainer(container);
	}

	public Map<String, Object> getComponents() {
		return components;
	}

	public Object getContainer() {
		return container;
	}

	@Override
	public Object lookupComponent(String key) {
		return components.get(key);
	}

	/**
	 * A later registration under the same key replaces the earlier one; lookupComponent gives null
	 * for keys never registered.
	 */
	protected void registerComponent(String key, Object component) {
		components.put(key, component);
	}

	@Override
	protected void setComponentResult(Object componentResult) {
		super.setComponentResult(componentResult);
		setResult(componentResult);
	}

	public void setContainer(Object container) {
		this.container = container;
	}

}
