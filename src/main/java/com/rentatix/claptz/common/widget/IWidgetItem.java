package com.rentatix.claptz.common.widget;

import de.obvara.tools.attribute.IAttributeSupport;

import java.util.List;

/**
 * A widget built from a {@link IWidgetDefinition}: it carries attributes ("context", "target",
 * ...) for the actions it performs (attributes not set on an item are looked up in its
 * parents) and is the receiver of their calls.
 */
public interface IWidgetItem extends IAttributeSupport {

	/**
	 * Includes items whose definition turned out invisible; those have no widget.
	 */
	public List<IWidgetItem> getChildren();

	/**
	 * null for a root built without a definition.
	 */
	public IWidgetDefinition getDefinition();

	/**
	 * The toolkit widget (a menu, a menu item, a tool item, the control of the shortcuts).
	 */
	public Object getImpl();

	public IWidgetItem getParent();

	/**
	 * Update the enabled and checked state of this item and all below it from their actions.
	 */
	public void touchAll();

}
