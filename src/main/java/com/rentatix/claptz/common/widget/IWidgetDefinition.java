package com.rentatix.claptz.common.widget;

import de.obvara.tools.action.IAction;

import java.util.Set;

/**
 * The declaration of a widget (a menu item, a tool item, a keyboard shortcut) or of a group of
 * widgets, independent of the toolkit: its type ("menuitem", "toolitem", "shortcut"), styles
 * ("flat": a group shown inline, "separator": a group set apart by separators), label, the
 * action it triggers and free values ("visible": a Boolean or a method handler deciding it).
 */
public interface IWidgetDefinition extends IWidgetDefinitionContainer {

	/**
	 * The action triggered, <code>null</code> for a group.
	 */
	public IAction getAction();

	/**
	 * May be null; path lookup in WidgetDefinition sees through groups without id.
	 */
	public String getId();

	/**
	 * The label; for a trigger without one, the action's label.
	 */
	public String getLabel();

	/**
	 * The container holding this definition; null for a root.
	 */
	public IWidgetDefinitionContainer getParent();

	/**
	 * The key stroke ("Ctrl+X", "F2") of a shortcut, <code>null</code> if none.
	 */
	public String getShortcut();

	public Set<String> getStyles();

	/**
	 * The type, inherited from the parent if not set.
	 */
	public String getType();

	/**
	 * null if the key was never set.
	 */
	public Object getValue(String key);

	/**
	 * In WidgetDefinition, an exact match of one style, case included.
	 */
	public boolean hasStyle(String style);

	/**
	 * <code>true</code> for a group (of child definitions).
	 */
	public boolean isComposite();

}
