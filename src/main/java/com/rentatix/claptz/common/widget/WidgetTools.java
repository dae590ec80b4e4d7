/*
 * Turns a widget definition tree into SWT widgets and a parallel tree of widget items. build
 * chooses the path by the kind of parent: a menu or tool bar is filled directly, while a control
 * gets a popup menu for type "menuitem" and a key listener for its shortcuts otherwise. Each fill
 * walks the definitions recursively. For every child it creates an item, lets the customizer adapt
 * it, checks visibility and stores the created widget as the item's impl. Actions get a functor
 * call whose receiver is the item, so attributes such as "context" on the root reach them through
 * parent lookup; touchAll later refreshes enabled and checked state.
 */
package com.rentatix.claptz.common.widget;

import de.obvara.tools.action.IAction;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Builds SWT widgets from widget definitions: menu items into a menu, tool items into a tool
 * bar, and for a control its keyboard shortcuts or (for menu item definitions) its popup menu.
 * Groups are shown inline when "flat" or unlabelled, else as cascade menus; a "separator" group
 * is set apart by separators. A definition whose value "visible" is false (or a method handler
 * answering false for the item) is left out. The actions are performed with the widget item as
 * receiver.
 */
public class WidgetTools {

	private static final ILogger Log = LogTools.getLogger("com.rentatix.claptz.common.widget"); //$NON-NLS-1$

	public static final String TYPE_MENUITEM = "menuitem"; //$NON-NLS-1$

	public static final String TYPE_SHORTCUT = "shortcut"; //$NON-NLS-1$

	public static final String TYPE_TOOLITEM = "toolitem"; //$NON-NLS-1$

	public static final String STYLE_FLAT = "flat"; //$NON-NLS-1$

	public static final String STYLE_SEPARATOR = "separator"; //$NON-NLS-1$

	public static final String ATTR_CONTEXT = "context"; //$NON-NLS-1$

	/**
	 * The standard widget item.
	 */
	protected static class WidgetItem implements IWidgetItem {

		/**
		 * Attribute lookups that miss on this item continue along this chain up to the root item
		 * made by build.
		 */
		private final WidgetItem parent;

		private final IWidgetDefinition definition;

		private final List<IWidgetItem> children = new ArrayList<>();

		private final Map<Object, Object> attributes = new HashMap<>();

		private Object impl;

		protected WidgetItem(WidgetItem parent, IWidgetDefinition definition) {
			this.parent = parent;
			this.definition = definition;
			if (parent != null) {
				// Items are registered even when their definition turns out hidden, so children
				// can include items whose impl stays null.
				parent.children.add(this);
			}
		}

		@Override
		public Object getAttribute(Object key) {
			// containsKey lets a key set to null on this item hide the parent's value instead of
			// falling through.
			if (attributes.containsKey(key)) {
				return attributes.get(key);
			}
			return parent == null ? null : parent.getAttribute(key);
		}

		@Override
		public List<IWidgetItem> getChildren() {
			return children;
		}

		@Override
		public IWidgetDefinition getDefinition() {
			return definition;
		}

		@Override
		public Object getImpl() {
			return impl;
		}

		@Override
		public IWidgetItem getParent() {
			return parent;
		}

		@Override
		public Object removeAttribute(Object key) {
			return attributes.remove(key);
		}

		@Override
		public Object setAttribute(Object key, Object value) {
			return attributes.put(key, value);
		}

		protected void setImpl(Object impl) {
			this.impl = impl;
		}

		@Override
		public void touchAll() {
			IAction action = definition == null ? null : definition.getAction();
			// Only items with an action and a live widget are updated; groups and disposed widgets
			// are skipped, but their children are still visited.
			if (action != null && impl instanceof Widget && !((Widget) impl).isDisposed()) {
				IFunctorCall call = createCall(this);
				boolean enabled = isEnabled(action, call);
				if (impl instanceof MenuItem) {
					((MenuItem) impl).setEnabled(enabled);
					// Selection is refreshed only for widgets that were created with the CHECK
					// style.
					if ((((MenuItem) impl).getStyle() & SWT.CHECK) != 0) {
						((MenuItem) impl).setSelection(action.isChecked(call));
					}
				} else if (impl instanceof ToolItem) {
					((ToolItem) impl).setEnabled(enabled);
					if ((((ToolItem) impl).getStyle() & SWT.CHECK) != 0) {
						((ToolItem) impl).setSelection(action.isChecked(call));
					}
				}
			}
			// Iterates over a copy of the children list.
			for (IWidgetItem child : new ArrayList<>(children)) {
				child.touchAll();
			}
		}

		@Override
		public String toString() {
			return "WidgetItem[" + definition + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Build the widgets of <code>definition</code> into <code>parent</code> (a menu, a tool bar
	 * or a control); <code>context</code> becomes the attribute "context" of the items,
	 * <code>customizer</code> adapts each item. The root item: its widget is the menu, the tool
	 * bar or the control.
	 */
	public static IWidgetItem build(Object context, Object parent, IWidgetDefinition definition,
			IWidgetItemCustomizer customizer) {
		// The customizer sees the root before any child exists, so attributes it sets here are
		// inherited by every item.
		WidgetItem root = new WidgetItem(null, definition);
		if (context != null) {
			root.setAttribute(ATTR_CONTEXT, context);
		}
		if (customizer != null) {
			customizer.customizeWidgetItem(root);
		}
		// Without a definition, the root just wraps the parent and no widgets are built.
		if (definition == null) {
			root.setImpl(parent);
			return root;
		}
		// The type may come from a parent definition through getType's inheritance.
		String type = definition.getType();
		if (parent instanceof Menu) {
			root.setImpl(parent);
			fillMenu((Menu) parent, definition, root, customizer);
		} else if (parent instanceof ToolBar) {
			root.setImpl(parent);
			fillToolBar((ToolBar) parent, definition, root, customizer);
		} else if (parent instanceof Control) {
			Control control = (Control) parent;
			if (TYPE_MENUITEM.equals(type)) {
				// A new popup menu with the control as parent; the root's impl is this menu, not
				// the control.
				Menu menu = new Menu(control);
				root.setImpl(menu);
				fillMenu(menu, definition, root, customizer);
			} else {
				root.setImpl(control);
				// Any type other than "menuitem", null included, is built as shortcuts. A parent
				// that is neither a menu, a tool bar nor a control leaves the root's impl null.
				installShortcuts(control, definition, root, customizer);
			}
		}
		return root;
	}

	protected static IFunctorCall createCall(IWidgetItem item) {
		// Each use gets a new call with no arguments and the item as receiver, so actions read
		// their attributes through the item.
		return new FunctorCall(item, Args.create());
	}

	protected static void fillMenu(Menu menu, IWidgetDefinition group, WidgetItem groupItem,
			IWidgetItemCustomizer customizer) {
		for (IWidgetDefinition child : group.getWidgetDefinitions()) {
			// The item is created and customized before the visibility check, so a "visible"
			// handler can use attributes the customizer set.
			WidgetItem item = new WidgetItem(groupItem, child);
			if (customizer != null) {
				customizer.customizeWidgetItem(item);
			}
			if (!isVisible(child, item)) {
				continue;
			}
			// A composite that has an action is built as a trigger, not as a group.
			if (child.isComposite() && child.getAction() == null) {
				boolean separated = child.hasStyle(STYLE_SEPARATOR);
				// An inline group adds its items into this same menu. When it has the style
				// "separator", it is framed by separators, and separator() never adds one twice in
				// a row.
				if (isInline(child)) {
					if (separated) {
						separator(menu);
					}
					item.setImpl(menu);
					fillMenu(menu, child, item, customizer);
					if (separated) {
						separator(menu);
					}
				} else {
					if (separated) {
						separator(menu);
					}
					// The group becomes a cascade item titled with labelOf. The item's impl is the
					// cascade item, and the children go into its submenu.
					MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
					cascade.setText(labelOf(child));
					Menu submenu = new Menu(cascade);
					cascade.setMenu(submenu);
					item.setImpl(cascade);
					fillMenu(submenu, child, item, customizer);
				}
			} else if (child.getAction() != null) {
				item.setImpl(createMenuItem(menu, child, item));
			}
		}
		// Runs after every level, including nested inline fills of the same menu, so the outermost
		// call leaves the whole menu tidy.
		tidySeparators(menu);
	}

	protected static void fillToolBar(ToolBar toolBar, IWidgetDefinition group, WidgetItem groupItem,
			IWidgetItemCustomizer customizer) {
		for (IWidgetDefinition child : group.getWidgetDefinitions()) {
			WidgetItem item = new WidgetItem(groupItem, child);
			if (customizer != null) {
				customizer.customizeWidgetItem(item);
			}
			if (!isVisible(child, item)) {
				continue;
			}
			if (child.isComposite() && child.getAction() == null) {
				boolean separated = child.hasStyle(STYLE_SEPARATOR);
				// No separator is put before the very first tool item; unlike menus, a group gets
				// no separator after it.
				if (separated && toolBar.getItemCount() > 0) {
					new ToolItem(toolBar, SWT.SEPARATOR);
				}
				// Tool bar groups are always inline; a group's label is not shown.
				item.setImpl(toolBar);
				fillToolBar(toolBar, child, item, customizer);
			} else if (child.getAction() != null) {
				final IAction action = child.getAction();
				IFunctorCall call = createCall(item);
				boolean checked = action.isChecked(call);
				// The style is chosen from the checked state at build time; touchAll later updates
				// the selection only of CHECK items.
				ToolItem toolItem = new ToolItem(toolBar, checked ? SWT.CHECK : SWT.PUSH);
				toolItem.setText(labelOf(child));
				if (action.getTip() != null) {
					toolItem.setToolTipText(action.getTip());
				}
				toolItem.setEnabled(isEnabled(action, call));
				toolItem.setSelection(checked);
				// The listener captures the item, so perform gets it as receiver.
				toolItem.addListener(SWT.Selection, e -> perform(action, item));
				item.setImpl(toolItem);
			}
		}
		// no separator at the end or twice
		ToolItem[] items = toolBar.getItems();
		// Disposes any run of separators at the end of the tool bar, for example left by a
		// separated group that turned out empty.
		for (int i = items.length - 1; i >= 0 && (items[i].getStyle() & SWT.SEPARATOR) != 0; i--) {
			items[i].dispose();
		}
	}

	protected static MenuItem createMenuItem(Menu menu, IWidgetDefinition definition, final WidgetItem item) {
		final IAction action = definition.getAction();
		IFunctorCall call = createCall(item);
		boolean checked = action.isChecked(call);
		MenuItem menuItem = new MenuItem(menu, checked ? SWT.CHECK : SWT.PUSH);
		String text = labelOf(definition);
		if (definition.getShortcut() != null) {
			// SWT shows the text after a tab as the accelerator text, for example "Copy\tCtrl+C".
			text = text + "\t" + definition.getShortcut(); //$NON-NLS-1$
			int accelerator = parseShortcut(definition.getShortcut());
			// A stroke that cannot be read still appears in the text, but no accelerator is set.
			if (accelerator != 0) {
				menuItem.setAccelerator(accelerator);
			}
		}
		menuItem.setText(text);
		menuItem.setEnabled(isEnabled(action, call));
		menuItem.setSelection(checked);
		menuItem.addListener(SWT.Selection, e -> perform(action, item));
		return menuItem;
	}

	protected static void installShortcuts(Control control, IWidgetDefinition group, WidgetItem groupItem,
			IWidgetItemCustomizer customizer) {
		// Maps each accelerator value to its item; a later definition with the same stroke
		// replaces an earlier one.
		final Map<Integer, WidgetItem> keys = new HashMap<>();
		collectShortcuts(group, groupItem, customizer, keys);
		if (keys.isEmpty()) {
			return;
		}
		control.addListener(SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				int key = event.keyCode;
				// Upper-case letter codes are lowered to match parseShortcut, which lowers single
				// characters.
				if (key >= 'A' && key <= 'Z') {
					key = Character.toLowerCase(key);
				}
				// Builds the same form parseShortcut returns, the modifier bits ORed with the key;
				// Ctrl+X gives SWT.MOD1 | 'x'.
				WidgetItem item = keys.get(Integer.valueOf((event.stateMask & SWT.MODIFIER_MASK) | key));
				if (item != null && item.getDefinition().getAction() != null) {
					IAction action = item.getDefinition().getAction();
					// Enablement is checked at key press; for a disabled action the event is left
					// untouched.
					if (isEnabled(action, createCall(item))) {
						// Clearing doit keeps the control from handling the key as well.
						event.doit = false;
						perform(action, item);
					}
				}
			}
		});
	}

	protected static void collectShortcuts(IWidgetDefinition group, WidgetItem groupItem,
			IWidgetItemCustomizer customizer, Map<Integer, WidgetItem> keys) {
		for (IWidgetDefinition child : group.getWidgetDefinitions()) {
			WidgetItem item = new WidgetItem(groupItem, child);
			if (customizer != null) {
				customizer.customizeWidgetItem(item);
			}
			// Unlike the menu and tool bar fills, there is no visibility check here, so shortcuts
			// of hidden definitions are still registered.
			if (child.isComposite() && child.getAction() == null) {
				collectShortcuts(child, item, customizer, keys);
			} else if (child.getShortcut() != null) {
				int accelerator = parseShortcut(child.getShortcut());
				if (accelerator != 0) {
					keys.put(Integer.valueOf(accelerator), item);
				}
			}
		}
	}

	protected static boolean isEnabled(IAction action, IFunctorCall call) {
		try {
			return action.isEnabled(call);
		} catch (RuntimeException e) {
			// An enabled state that cannot be determined counts as disabled.
			Log.log(Level.DEBUG, "enabled state of " + action.getId() + " unknown", e); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
	}

	protected static boolean isInline(IWidgetDefinition group) {
		// An unlabelled group is inlined; a labelled one becomes a cascade unless it has the style
		// "flat".
		return group.hasStyle(STYLE_FLAT) || group.getLabel() == null;
	}

	/**
	 * <code>false</code> if the value "visible" is false or a method handler answering false for
	 * the item.
	 */
	protected static boolean isVisible(IWidgetDefinition definition, IWidgetItem item) {
		// A missing value counts as visible, since only Boolean.FALSE hides.
		Object visible = definition.getValue("visible"); //$NON-NLS-1$
		if (visible instanceof IMethodHandler) {
			try {
				// The handler gets the item as receiver and no arguments. Its result goes through
				// the same Boolean check, so null or a non-Boolean result means visible, while a
				// failing handler hides the widget.
				visible = ((IMethodHandler) visible).invoke(item, Args.create());
			} catch (MethodException | RuntimeException e) {
				Log.log(Level.DEBUG, "visibility of " + definition + " unknown", e); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}
		return !Boolean.FALSE.equals(visible);
	}

	protected static String labelOf(IWidgetDefinition definition) {
		String label = definition.getLabel();
		if (label == null) {
			// Falls back to the id, then to "", so setText never receives null.
			label = definition.getId();
		}
		return label == null ? "" : label; //$NON-NLS-1$
	}

	/**
	 * The SWT accelerator of a key stroke such as "Ctrl+X", "Shift+F3" or "Del"; 0 if it cannot be
	 * read.
	 */
	public static int parseShortcut(String shortcut) {
		if (shortcut == null || shortcut.trim().isEmpty()) {
			return 0;
		}
		int modifiers = 0;
		String[] parts = shortcut.trim().split("\\+"); //$NON-NLS-1$
		// Every part but the last must be a modifier; any unknown word makes the whole stroke
		// unreadable.
		for (int i = 0; i < parts.length - 1; i++) {
			switch (parts[i].trim().toLowerCase(Locale.ROOT)) {
			case "ctrl": //$NON-NLS-1$
			case "mod1": //$NON-NLS-1$
				// "ctrl" and "mod1" both map to SWT.MOD1, the platform's primary modifier.
				modifiers |= SWT.MOD1;
				break;
			case "shift": //$NON-NLS-1$
				modifiers |= SWT.SHIFT;
				break;
			case "alt": //$NON-NLS-1$
				modifiers |= SWT.ALT;
				break;
			default:
				return 0;
			}
		}
		String key = parts[parts.length - 1].trim();
		int code;
		if (key.length() == 1) {
			// A single character is lowered, so "Ctrl+X" and "Ctrl+x" both give SWT.MOD1 | 'x'.
			code = Character.toLowerCase(key.charAt(0));
		} else if (key.matches("(?i)F([1-9]|1[0-2])")) { //$NON-NLS-1$
			// Function keys have consecutive SWT codes, so "F3" gives SWT.F1 + 3 - 1; the pattern
			// admits only F1 to F12.
			code = SWT.F1 + Integer.parseInt(key.substring(1)) - 1;
		} else {
			switch (key.toLowerCase(Locale.ROOT)) {
			case "del": //$NON-NLS-1$
			case "delete": //$NON-NLS-1$
				code = SWT.DEL;
				break;
			case "ins": //$NON-NLS-1$
			case "insert": //$NON-NLS-1$
				code = SWT.INSERT;
				break;
			case "enter": //$NON-NLS-1$
				code = SWT.CR;
				break;
			case "esc": //$NON-NLS-1$
				code = SWT.ESC;
				break;
			case "home": //$NON-NLS-1$
				code = SWT.HOME;
				break;
			case "end": //$NON-NLS-1$
				code = SWT.END;
				break;
			default:
				return 0;
			}
		}
		// For example, "Shift+F3" gives SWT.SHIFT | (SWT.F1 + 2).
		return modifiers | code;
	}

	protected static void perform(IAction action, IWidgetItem item) {
		try {
			// Only a FunctorException is logged here; runtime exceptions pass on to the SWT
			// listener.
			action.perform(createCall(item));
		} catch (FunctorException e) {
			Log.log(Level.WARN, "action " + action.getId() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	protected static void separator(Menu menu) {
		int count = menu.getItemCount();
		// A separator is added only after an item that is not a separator; on an empty menu
		// nothing is added.
		if (count > 0 && (menu.getItem(count - 1).getStyle() & SWT.SEPARATOR) == 0) {
			new MenuItem(menu, SWT.SEPARATOR);
		}
	}

	/**
	 * Remove separators at the start or end of the menu and doubled ones.
	 */
	protected static void tidySeparators(Menu menu) {
		Item previous = null;
		for (MenuItem item : menu.getItems()) {
			boolean isSeparator = (item.getStyle() & SWT.SEPARATOR) != 0;
			// previous tracks only items that are kept, so a separator at the start or right after
			// a kept separator is disposed. For example, [sep, A, sep, sep, B, sep] becomes [A,
			// sep, B, sep] here.
			if (isSeparator && (previous == null || (previous.getStyle() & SWT.SEPARATOR) != 0)) {
				item.dispose();
				continue;
			}
			previous = item;
		}
		MenuItem[] items = menu.getItems();
		// Reads the items again after the disposals, then drops the trailing run of separators;
		// the example ends as [A, sep, B].
		for (int i = items.length - 1; i >= 0 && (items[i].getStyle() & SWT.SEPARATOR) != 0; i--) {
			items[i].dispose();
		}
	}

	private WidgetTools() {
		super();
	}

}
