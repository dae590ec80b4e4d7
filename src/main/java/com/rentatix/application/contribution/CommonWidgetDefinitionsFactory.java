package com.rentatix.application.contribution;

import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.widget.WidgetTools;

import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

/**
 * Contributes actions and the widgets triggering them (popup menu, tool bar, key shortcuts) to
 * the parts of the application: a subclass declares its actions once
 * ({@link #declareActions(IActionRegistry)}) and the widget definitions per kind, and says which
 * context objects (viewers, editors ...) it serves ({@link #supports(Object, Object)}).
 * <p>
 * As a factory it creates, for the args "context" and "type" (one of {@link #TYPE_POPUP},
 * {@link #TYPE_TOOLBAR}, {@link #TYPE_SHORTCUTS}), the widget definitions for that context, or
 * null when it does not serve it.
 */
public abstract class CommonWidgetDefinitionsFactory extends CommonFactory<IWidgetDefinition> {

	public static final String ARG_CONTEXT = "context"; //$NON-NLS-1$

	public static final String ARG_TYPE = "type"; //$NON-NLS-1$

	public static final String TYPE_POPUP = "popup"; //$NON-NLS-1$

	public static final String TYPE_SHORTCUTS = "shortcuts"; //$NON-NLS-1$

	public static final String TYPE_TOOLBAR = "toolbar"; //$NON-NLS-1$

	private IActionRegistry actionRegistry;

	protected CommonWidgetDefinitionsFactory() {
		super();
	}

	/**
	 * The widget definitions of the kind for the context, or null when not served.
	 */
	public IWidgetDefinition createDefinitions(Object context, String type) {
		// Unsupported contexts get null and no root is built.
		if (!supports(context, type)) {
			return null;
		}
		// The composite root holds the declared widgets; its type sets the kind they are built as.
		WidgetDefinition root = new WidgetDefinition(null);
		root.setComposite(true);
		root.addStyle(WidgetTools.STYLE_FLAT);
		if (TYPE_SHORTCUTS.equals(type)) {
			root.setType(WidgetTools.TYPE_SHORTCUT);
		} else if (TYPE_TOOLBAR.equals(type)) {
			root.setType(WidgetTools.TYPE_TOOLITEM);
		} else {
			// Any other type, unknown strings included, is treated as a popup.
			root.setType(WidgetTools.TYPE_MENUITEM);
		}
		// getActionRegistry declares the actions on its first call, so they exist before the
		// widget definitions refer to them.
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(getActionRegistry(), root);
		if (TYPE_SHORTCUTS.equals(type)) {
			declareWidgetDefinitionsShortcuts(builder);
		} else if (TYPE_TOOLBAR.equals(type)) {
			declareWidgetDefinitionsToolbar(builder);
		} else {
			declareWidgetDefinitionsPopup(builder);
		}
		return root;
	}

	@Override
	public IWidgetDefinition createInstance(IArgs args) throws ObjectCreationException {
		Object context = args == null ? null : args.get(ARG_CONTEXT);
		Object type = args == null ? null : args.get(ARG_TYPE);
		// A missing type means popup; a type that is not a string is turned into one with
		// String.valueOf.
		return createDefinitions(context, type == null ? TYPE_POPUP : String.valueOf(type));
	}

	/**
	 * Registers the actions of this contribution.
	 */
	protected void declareActions(IActionRegistry registry) {
		// none by default
	}

	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		// none by default
	}

	protected void declareWidgetDefinitionsShortcuts(WidgetDefinitionBuilder builder) {
		// none by default
	}

	protected void declareWidgetDefinitionsToolbar(WidgetDefinitionBuilder builder) {
		// none by default
	}

	/**
	 * The actions of this contribution (declared on first use).
	 */
	public synchronized IActionRegistry getActionRegistry() {
		// Declared once per factory, on first use; the lock keeps a second caller from declaring
		// again.
		if (actionRegistry == null) {
			actionRegistry = new StandardActionRegistry();
			declareActions(actionRegistry);
		}
		return actionRegistry;
	}

	@Override
	public Class<IWidgetDefinition> getResultType() {
		return IWidgetDefinition.class;
	}

	/**
	 * A visibility handler for widget definitions: true when the selection of the widget's
	 * context has between <code>min</code> and <code>max</code> (-1: any number) elements, all
	 * of the type.
	 */
	protected IMethodHandler isSelection(final Class<?> type, final int min, final int max) {
		return new IMethodHandler() {
			public Object invoke(Object receiver, IArgs args) {
				ISelection selection = receiver instanceof IWidgetItem
						? WidgetContributionTools.getSelection((IWidgetItem) receiver)
						: null;
				// No selection counts as size zero, so it passes only when min is zero or less.
				int size = selection == null ? 0 : selection.getSize();
				// min 1 and max 1 want exactly one element; min 1 and max -1 want at least one.
				if (size < min || (max >= 0 && size > max)) {
					return Boolean.FALSE;
				}
				if (selection != null) {
					Collection<?> elements = selection.getElements();
					// An empty or missing selection passes the type check.
					for (Object element : elements) {
						if (!type.isInstance(element)) {
							return Boolean.FALSE;
						}
					}
				}
				return Boolean.TRUE;
			}
		};
	}

	/**
	 * Whether this contribution serves the context (a viewer, an editor ...) for the kind of
	 * widgets; all by default.
	 */
	protected boolean supports(Object context, Object type) {
		return true;
	}
}
