/*
 * Holds one node of a widget definition tree: its children, styles, free values, and either a
 * direct action or an action id looked up lazily in a registry. Constructing a node with a parent
 * makes it the parent's last child, which also marks the parent composite. The label falls back
 * from the message to the plain label to the action's label. The type falls back from its own
 * value to the parent's. Path lookup matches children by id and looks through groups that have no
 * id.
 */
package com.rentatix.claptz.common.widget;

import de.obvara.tools.action.IAction;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.message.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The standard {@link IWidgetDefinition}. A definition created with a parent adds itself to it.
 */
public class WidgetDefinition implements IWidgetDefinition {

	/**
	 * A trigger of <code>action</code> below <code>parent</code>.
	 */
	public static WidgetDefinition create(IWidgetDefinitionContainer parent, IAction action) {
		// The trigger takes the action's id, so a path can reach it under that id; a null action
		// gives a node without id.
		WidgetDefinition definition = new WidgetDefinition(parent, action == null ? null : action.getId());
		definition.setAction(action);
		return definition;
	}

	/**
	 * Fixed at construction; getType follows it upward only while it is itself a definition, so a
	 * plain container ends the inheritance.
	 */
	private final IWidgetDefinitionContainer parent;

	private final String id;

	private final List<IWidgetDefinition> children = new ArrayList<>();

	private final Set<String> styles = new LinkedHashSet<>();

	private final Map<String, Object> values = new HashMap<>();

	private String type;

	private String label;

	private IMessage labelMessage;

	/**
	 * Becomes true as soon as a child is added, or through setComposite for a group that is still
	 * empty.
	 */
	private boolean composite;

	private IAction action;

	private String actionId;

	private IActionRegistry actionRegistry;

	private String shortcut;

	public WidgetDefinition(IWidgetDefinitionContainer parent) {
		this(parent, null);
	}

	public WidgetDefinition(IWidgetDefinitionContainer parent, String id) {
		this.parent = parent;
		this.id = id;
		if (parent != null) {
			parent.addWidgetDefinition(this);
		}
	}

	/**
	 * Add the styles of <code>style</code> (several separated by ";" or ",").
	 */
	public void addStyle(String style) {
		if (style == null) {
			return;
		}
		// For example, "flat; separator" gives "flat" and "separator". Empty pieces such as those
		// from ";;" are dropped, and the linked set keeps the first order and ignores duplicates.
		for (String part : style.split("[;,]")) { //$NON-NLS-1$
			String trimmed = part.trim();
			if (!trimmed.isEmpty()) {
				styles.add(trimmed);
			}
		}
	}

	@Override
	public void addWidgetDefinition(IWidgetDefinition definition) {
		children.add(definition);
		composite = true;
	}

	@Override
	public IAction getAction() {
		// The lookup is lazy and its result is cached. A null result is not stored, so later calls
		// ask the registry again.
		if (action == null && actionId != null && actionRegistry != null) {
			action = actionRegistry.lookupAction(actionId);
		}
		return action;
	}

	public String getActionId() {
		// Gives the id without forcing a registry lookup: the cached action's id if one is
		// resolved, else the stored id.
		return action != null ? action.getId() : actionId;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		// The message wins only if it yields text. For example, with no message, no label and an
		// action labelled "Copy", the result is "Copy".
		if (labelMessage != null) {
			String text = labelMessage.getString();
			if (text != null) {
				return text;
			}
		}
		if (label != null) {
			return label;
		}
		IAction a = getAction();
		return a == null ? null : a.getLabel();
	}

	@Override
	public IWidgetDefinitionContainer getParent() {
		return parent;
	}

	@Override
	public String getShortcut() {
		return shortcut;
	}

	@Override
	public Set<String> getStyles() {
		return Collections.unmodifiableSet(styles);
	}

	@Override
	public String getType() {
		// Only a missing type is inherited; a trigger under a group typed "menuitem" reports
		// "menuitem".
		if (type == null && parent instanceof IWidgetDefinition) {
			return ((IWidgetDefinition) parent).getType();
		}
		return type;
	}

	@Override
	public Object getValue(String key) {
		return values.get(key);
	}

	@Override
	public IWidgetDefinition getWidgetDefinition(String path) {
		if (path == null || path.isEmpty()) {
			return this;
		}
		String[] segments = path.split("/"); //$NON-NLS-1$
		int start = 0;
		// The first segment is taken as this node's own id only when no child, direct or inside an
		// unnamed group, has that id. For node "edit", the path "edit/copy" finds child "copy"
		// unless some child is itself named "edit".
		if (id != null && id.equals(segments[0]) && findChild(this, segments[0]) == null) {
			start = 1;
		}
		IWidgetDefinition current = this;
		// Stops with null at the first segment that matches nothing.
		for (int i = start; i < segments.length && current != null; i++) {
			current = findChild(current, segments[i]);
		}
		return current;
	}

	protected static IWidgetDefinition findChild(IWidgetDefinitionContainer container, String childId) {
		for (IWidgetDefinition child : container.getWidgetDefinitions()) {
			// Direct children are searched first, so a named child wins over a same-named one
			// nested in an unnamed group.
			if (childId.equals(child.getId())) {
				return child;
			}
		}
		// groups without id are transparent for paths
		for (IWidgetDefinition child : container.getWidgetDefinitions()) {
			// Searches depth-first into unnamed groups, in child order; the first match wins.
			if (child.getId() == null && child.isComposite()) {
				IWidgetDefinition found = findChild(child, childId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public List<IWidgetDefinition> getWidgetDefinitions() {
		return Collections.unmodifiableList(children);
	}

	@Override
	public boolean hasStyle(String style) {
		return styles.contains(style);
	}

	@Override
	public boolean isComposite() {
		return composite;
	}

	public void setAction(IAction action) {
		this.action = action;
	}

	/**
	 * Trigger the action <code>actionId</code> of <code>registry</code> (looked up when used).
	 */
	public void setActionId(IActionRegistry registry, String actionId) {
		this.actionRegistry = registry;
		this.actionId = actionId;
		// Clearing the cached action makes the next getAction look up the new id.
		this.action = null;
	}

	public void setComposite(boolean composite) {
		this.composite = composite;
	}

	public void setLabel(IMessage label) {
		this.labelMessage = label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Set a free value ("visible": a Boolean or a method handler); this definition, for chaining.
	 */
	public WidgetDefinition setValue(String key, Object value) {
		values.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		// A trigger without its own id shows its action id instead.
		return "WidgetDefinition[" + (id == null ? getActionId() : id) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
