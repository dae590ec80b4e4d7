package com.rentatix.application.tool;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;

/**
 * Finds the factories of tools.
 */
public class ToolOutlet {

	private static final ToolOutlet ACTIVE = new ToolOutlet();

	public static ToolOutlet get() {
		return ACTIVE;
	}

	protected ToolOutlet() {
		super();
	}

	/**
	 * The factory of the tool with the id (a factory creating {@link ITool}s), or null when no
	 * such tool is installed.
	 */
	@SuppressWarnings("rawtypes")
	public IFactory lookupToolFactory(String id) {
		// Any factory may match the id; only its result type decides whether it is a tool factory.
		IFactory factory = Outlet.get().lookupFactory(id);
		if (factory == null) {
			return null;
		}
		Class<?> type = factory.getResultType();
		// A factory with an unknown result type, or one that does not create tools, counts as not
		// installed.
		return type != null && ITool.class.isAssignableFrom(type) ? factory : null;
	}
}
