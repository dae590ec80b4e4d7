package com.rentatix.claptz.common.widget;

import de.obvara.tools.action.IActionRegistry;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds a widget definition tree below a root: groups are opened and closed in pairs
 * ({@link #startGroup(String, String)} ... {@link #endGroup()}), triggers and shortcuts name
 * actions of the action registry.
 */
public class WidgetDefinitionBuilder {

	private final IActionRegistry actionRegistry;

	private final IWidgetDefinitionContainer root;

	private final Deque<IWidgetDefinitionContainer> stack = new ArrayDeque<>();

	public WidgetDefinitionBuilder(IActionRegistry actionRegistry, IWidgetDefinitionContainer root) {
		this.actionRegistry = actionRegistry;
		// Without a root an anonymous definition is made; the root stays at the bottom of the
		// stack, so endGroup never pops it.
		this.root = root == null ? new WidgetDefinition(null) : root;
		stack.push(this.root);
	}

	/**
	 * A trigger of the action <code>actionId</code> with the key stroke <code>shortcut</code>.
	 */
	public WidgetDefinition createShortcut(String actionId, String shortcut) {
		WidgetDefinition definition = createTrigger(actionId);
		definition.setShortcut(shortcut);
		return definition;
	}

	/**
	 * A trigger of the action <code>actionId</code> in the current group.
	 */
	public WidgetDefinition createTrigger(String actionId) {
		// The trigger's id is the action id; the action is looked up only when first used, so it
		// may be registered after building.
		WidgetDefinition definition = new WidgetDefinition(getCurrent(), actionId);
		definition.setActionId(actionRegistry, actionId);
		return definition;
	}

	/**
	 * Close the current group.
	 */
	public void endGroup() {
		if (stack.size() <= 1) {
			throw new IllegalStateException("no group open"); //$NON-NLS-1$
		}
		stack.pop();
	}

	public IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	public IWidgetDefinitionContainer getCurrent() {
		return stack.peek();
	}

	public IWidgetDefinitionContainer getRoot() {
		return root;
	}

	/**
	 * Open a group <code>id</code> with the <code>styles</code> (separated by ";").
	 */
	public WidgetDefinition startGroup(String id, String styles) {
		WidgetDefinition group = new WidgetDefinition(getCurrent(), id);
		group.setComposite(true);
		group.addStyle(styles);
		// Until the matching endGroup, everything created goes into this group.
		stack.push(group);
		return group;
	}

	/**
	 * Open a group <code>id</code> labelled <code>label</code> whose widgets are of
	 * <code>type</code>.
	 */
	public WidgetDefinition startGroup(String id, String label, String type) {
		// Passing no styles is fine: addStyle ignores null.
		WidgetDefinition group = startGroup(id, null);
		if (label != null) {
			group.setLabel(label);
		}
		if (type != null) {
			group.setType(type);
		}
		return group;
	}

}
