package com.rentatix.claptz.common.widget;

/**
 * Adapts each widget item when it is built (typically sets attributes for its actions).
 */
public interface IWidgetItemCustomizer {

	/**
	 * Called before visibility is decided and before the item gets its widget.
	 */
	public void customizeWidgetItem(IWidgetItem item);

}
