package com.rentatix.claptz.common.widget;

import java.util.List;

/**
 * A node of a widget definition tree holding child definitions.
 */
public interface IWidgetDefinitionContainer {

	/**
	 * Add <code>definition</code> as last child.
	 */
	public void addWidgetDefinition(IWidgetDefinition definition);

	/**
	 * The definition at <code>path</code>: child ids separated by "/", relative to this node
	 * (its own id may come first); <code>null</code> if there is none.
	 */
	public IWidgetDefinition getWidgetDefinition(String path);

	/**
	 * The child definitions, in order.
	 */
	public List<IWidgetDefinition> getWidgetDefinitions();

}
