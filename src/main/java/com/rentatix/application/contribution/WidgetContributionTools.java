package com.rentatix.application.contribution;

import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.IWidgetItemCustomizer;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetTools;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IFunctorCall;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Builds the contributed widgets (popup menu entries, tool bar items, key shortcuts) of all
 * {@link CommonWidgetDefinitionsFactory} contributions serving a context, and reads the call of a
 * contributed action: the processor/context the widget belongs to, its selection, its target
 * and the location (model coordinates) where a popup was opened.
 * <p>
 * The contributions are the factories of the outlet creating {@link IWidgetDefinition}s, those
 * registered here, and those named in
 * <code>META-INF/services/com.rentatix.application.contribution.CommonWidgetDefinitionsFactory</code>.
 */
public class WidgetContributionTools {

	/** Item attribute: the context (processor, editor ...). */
	public static final String ATTR_CONTEXT = WidgetTools.ATTR_CONTEXT;

	/** Item attribute: the location (Point2D) the popup was opened at. */
	public static final String ATTR_LOCATION = "location"; //$NON-NLS-1$

	/** Item attribute: the selection the widgets work on. */
	public static final String ATTR_SELECTION = "selection"; //$NON-NLS-1$

	/** Item attribute: the target object of the widgets. */
	public static final String ATTR_TARGET = "target"; //$NON-NLS-1$

	/**
	 * Factories registered here or found by the service loader; the outlet's factories are not
	 * kept here but looked up on every call.
	 */
	private static final List<CommonWidgetDefinitionsFactory> registered = new ArrayList<CommonWidgetDefinitionsFactory>();

	/**
	 * Set once, so the service loader runs at most once.
	 */
	private static boolean loaded;

	/**
	 * The definitions of the kind from all contributions serving the context, each in its own
	 * group (separated from the others).
	 */
	public static IWidgetDefinition collectDefinitions(Object context, String type) {
		// The root only groups the contributions and gives their items the widget type for the
		// kind.
		WidgetDefinition root = new WidgetDefinition(null);
		root.setComposite(true);
		root.addStyle(WidgetTools.STYLE_FLAT);
		// Any type other than shortcuts or tool bar builds menu items.
		if (CommonWidgetDefinitionsFactory.TYPE_SHORTCUTS.equals(type)) {
			root.setType(WidgetTools.TYPE_SHORTCUT);
		} else if (CommonWidgetDefinitionsFactory.TYPE_TOOLBAR.equals(type)) {
			root.setType(WidgetTools.TYPE_TOOLITEM);
		} else {
			root.setType(WidgetTools.TYPE_MENUITEM);
		}
		for (CommonWidgetDefinitionsFactory factory : getContributions()) {
			IWidgetDefinition definitions;
			try {
				// A failing contribution is logged and left out, so the others are still built.
				definitions = factory.createDefinitions(context, type);
			} catch (RuntimeException e) {
				PACKAGE.Log.log(de.obvara.tools.yalf.api.Level.WARN, "contribution " + factory + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			// Empty contributions get no group, so no separator appears for them.
			if (definitions != null && !definitions.getWidgetDefinitions().isEmpty()) {
				// Only WidgetDefinition instances take the separator style; other definitions are
				// added without one.
				if (definitions instanceof WidgetDefinition) {
					((WidgetDefinition) definitions).addStyle(WidgetTools.STYLE_SEPARATOR);
				}
				root.addWidgetDefinition(definitions);
			}
		}
		return root;
	}

	/**
	 * Sets context, selection and location only on top-level items; nested items reach them
	 * through their parents, as getAttribute describes.
	 */
	protected static IWidgetItemCustomizer createCustomizer(final Object context, final ISelection selection,
			final Point2D location) {
		return new IWidgetItemCustomizer() {
			public void customizeWidgetItem(IWidgetItem item) {
				if (item.getParent() == null) {
					item.setAttribute(ATTR_CONTEXT, context);
					// A null selection is left unset, so getSelection falls back to the context's
					// current selection.
					if (selection != null) {
						item.setAttribute(ATTR_SELECTION, selection);
					}
					if (location != null) {
						item.setAttribute(ATTR_LOCATION, location);
					}
				}
			}
		};
	}

	/**
	 * A popup menu on the control with the contributed entries for the context; null when no
	 * contribution has an entry.
	 */
	public static Menu createMenu(Control parent, Object context, ISelection selection, Point2D location) {
		Menu menu = new Menu(parent);
		customizeMenu(menu, context, selection, location);
		// An empty menu is disposed at once instead of being returned.
		if (menu.getItemCount() == 0) {
			menu.dispose();
			return null;
		}
		return menu;
	}

	/**
	 * Adds the contributed popup entries for the context to the menu.
	 */
	public static IWidgetItem customizeMenu(Menu menu, Object context, ISelection selection) {
		return customizeMenu(menu, context, selection, null);
	}

	/**
	 * Adds the contributed popup entries for the context to the menu; <code>location</code> is
	 * where (model coordinates) the menu was opened.
	 */
	public static IWidgetItem customizeMenu(Menu menu, Object context, ISelection selection, Point2D location) {
		IWidgetDefinition definitions = collectDefinitions(context, CommonWidgetDefinitionsFactory.TYPE_POPUP);
		return WidgetTools.build(context, menu, definitions, createCustomizer(context, selection, location));
	}

	/**
	 * Installs the contributed key shortcuts for the context on the control.
	 */
	public static IWidgetItem customizeShortcuts(Control control, Object context, ISelection selection) {
		IWidgetDefinition definitions = collectDefinitions(context, CommonWidgetDefinitionsFactory.TYPE_SHORTCUTS);
		return WidgetTools.build(context, control, definitions, createCustomizer(context, selection, null));
	}

	/**
	 * Fills the tool bar (the parent when it is one, else a new tool bar in it) with the
	 * contributed items for the context.
	 */
	public static IWidgetItem customizeToolbar(Composite parent, Object context, ISelection selection) {
		// The new tool bar stays in the parent even when no contribution adds an item.
		ToolBar toolBar = parent instanceof ToolBar ? (ToolBar) parent : new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
		IWidgetDefinition definitions = collectDefinitions(context, CommonWidgetDefinitionsFactory.TYPE_TOOLBAR);
		return WidgetTools.build(context, toolBar, definitions, createCustomizer(context, selection, null));
	}

	/**
	 * The attribute of the widget item the call comes from (inherited from the item's parents).
	 */
	protected static Object getAttribute(IFunctorCall call, Object key) {
		// The widget item's attributes win; the call's args are used only when the receiver is not
		// a widget item and the key is a string.
		Object receiver = call == null ? null : call.getReceiver();
		if (receiver instanceof IWidgetItem) {
			return ((IWidgetItem) receiver).getAttribute(key);
		}
		if (call != null && call.getArgs() != null && key instanceof String) {
			return call.getArgs().get((String) key);
		}
		return null;
	}

	/**
	 * The context (processor, editor, info object) the widgets were built for.
	 */
	public static Object getContext(IFunctorCall call) {
		return getAttribute(call, ATTR_CONTEXT);
	}

	/**
	 * All contributions in registration order.
	 */
	public static synchronized List<CommonWidgetDefinitionsFactory> getContributions() {
		List<CommonWidgetDefinitionsFactory> result = new ArrayList<CommonWidgetDefinitionsFactory>();
		// Outlet factories come first, each once by equals, ahead of registered and service
		// factories.
		for (IFactory factory : Outlet.get().lookupFactories(IWidgetDefinition.class)) {
			if (factory instanceof CommonWidgetDefinitionsFactory && !result.contains(factory)) {
				result.add((CommonWidgetDefinitionsFactory) factory);
			}
		}
		if (!loaded) {
			// Set before loading, so a re-entrant call does not load again and a failing provider
			// is not retried.
			loaded = true;
			Iterator<CommonWidgetDefinitionsFactory> it = ServiceLoader
					.load(CommonWidgetDefinitionsFactory.class, WidgetContributionTools.class.getClassLoader()).iterator();
			while (true) {
				try {
					// Both hasNext and next can throw for a bad provider entry; that entry is
					// skipped and loading goes on.
					if (!it.hasNext()) {
						break;
					}
					CommonWidgetDefinitionsFactory factory = it.next();
					boolean known = false;
					for (CommonWidgetDefinitionsFactory r : registered) {
						// Compared by class, so a service factory whose class was registered by
						// hand is left out.
						known |= r.getClass() == factory.getClass();
					}
					if (!known) {
						registered.add(factory);
					}
				} catch (ServiceConfigurationError | LinkageError e) {
					// a contribution that cannot be loaded here is left out
				}
			}
		}
		for (CommonWidgetDefinitionsFactory factory : registered) {
			boolean known = false;
			// A registered factory is skipped when the outlet already supplied a factory of its
			// class.
			for (CommonWidgetDefinitionsFactory r : result) {
				known |= r.getClass() == factory.getClass();
			}
			if (!known) {
				result.add(factory);
			}
		}
		return result;
	}

	/**
	 * The location (model coordinates) a popup was opened at, or null.
	 */
	public static Point2D getLocation(IFunctorCall call) {
		Object value = getAttribute(call, ATTR_LOCATION);
		return value instanceof Point2D ? (Point2D) value : null;
	}

	/**
	 * The processor (viewer, editor) the widgets belong to: the context.
	 */
	public static Object getProcessor(IFunctorCall call) {
		return getContext(call);
	}

	/**
	 * The selection the widgets work on: the one given when they were built, else the
	 * context's current selection.
	 */
	public static ISelection getSelection(IFunctorCall call) {
		Object value = getAttribute(call, ATTR_SELECTION);
		if (value instanceof ISelection) {
			return (ISelection) value;
		}
		Object context = getContext(call);
		// Read at call time, so this may differ from the selection when the widgets were built.
		return context instanceof ISelectionSupport ? ((ISelectionSupport) context).getSelection() : null;
	}

	/**
	 * The selection of the widget item (see {@link #getSelection(IFunctorCall)}).
	 */
	public static ISelection getSelection(IWidgetItem item) {
		Object value = item.getAttribute(ATTR_SELECTION);
		if (value instanceof ISelection) {
			return (ISelection) value;
		}
		Object context = item.getAttribute(ATTR_CONTEXT);
		return context instanceof ISelectionSupport ? ((ISelectionSupport) context).getSelection() : null;
	}

	/**
	 * The object the action works on: the target given, else the single selected element, else
	 * the context.
	 */
	public static Object getTarget(IFunctorCall call) {
		Object value = getAttribute(call, ATTR_TARGET);
		if (value != null) {
			return value;
		}
		ISelection selection = getSelection(call);
		// Only a single-element selection gives the target; an empty or multiple selection falls
		// through to the context.
		if (selection != null && selection.getSize() == 1) {
			return selection.getFirstElement();
		}
		return getContext(call);
	}

	public static synchronized void registerContribution(CommonWidgetDefinitionsFactory factory) {
		// Checked with equals, unlike the service loader, so two instances of one class can both
		// be registered.
		if (!registered.contains(factory)) {
			registered.add(factory);
		}
	}

	public static synchronized void unregisterContribution(CommonWidgetDefinitionsFactory factory) {
		registered.remove(factory);
	}

	private WidgetContributionTools() {
	}
}
