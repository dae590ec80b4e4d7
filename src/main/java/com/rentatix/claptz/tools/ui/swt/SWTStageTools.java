package com.rentatix.claptz.tools.ui.swt;

import com.rentatix.claptz.common.ui.swt.SWTToolkit;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.action.IAction;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * SWT helpers of the stage: menus from actions, popup menus filled when shown, the shell to
 * open dialogs on.
 */
public class SWTStageTools {

	private static final ILogger Log = LogTools.getLogger("com.rentatix.claptz.tools.ui"); //$NON-NLS-1$

	/**
	 * A popup menu on <code>control</code> emptied and filled by <code>customizer</code> each
	 * time it is shown.
	 */
	public static Menu createDynamicPopupMenu(Control control, final IMenuCustomizer customizer) {
		final Menu menu = new Menu(control);
		// Items from the last showing are disposed first, so the customizer always starts with an
		// empty menu and items do not pile up.
		menu.addListener(SWT.Show, event -> {
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			customizer.customizeMenu(menu);
		});
		control.setMenu(menu);
		return menu;
	}

	/**
	 * A menu item performing <code>action</code> (receiver <code>null</code>); a check item if the
	 * action is checked.
	 */
	public static MenuItem createMenuItem(Menu menu, IAction action) {
		// The call has no arguments and a null receiver.
		return createMenuItem(menu, action, FunctorCall.noargs(null));
	}

	/**
	 * A menu item performing <code>action</code> with <code>call</code>, enabled and checked as
	 * the action tells for that call.
	 */
	public static MenuItem createMenuItem(Menu menu, final IAction action, final IFunctorCall call) {
		boolean checked = action.isChecked(call);
		// The style is fixed when the item is created, so an action that is unchecked now gets a
		// push item that cannot later show a check.
		MenuItem item = new MenuItem(menu, checked ? SWT.CHECK : SWT.PUSH);
		String label = action.getLabel();
		// The action id is used when there is no label.
		item.setText(label == null ? String.valueOf(action.getId()) : label);
		item.setEnabled(action.isEnabled(call));
		if (checked) {
			item.setSelection(true);
		}
		// Failures are logged, not thrown, since this runs in an SWT listener.
		item.addListener(SWT.Selection, event -> {
			try {
				action.perform(call);
			} catch (FunctorException e) {
				Log.log(Level.WARN, "action " + action.getId() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		return item;
	}

	protected static Display getDisplay() {
		SWTToolkit toolkit = SWTToolkit.get();
		// The toolkit's display comes first. Otherwise the current thread's display is used, and
		// failing that Display.getDefault, which creates one if none exists.
		if (toolkit != null) {
			return toolkit.getDisplay();
		}
		Display display = Display.getCurrent();
		return display == null ? Display.getDefault() : display;
	}

	/**
	 * The shell to open a dialog on: the active shell, else the first visible one; may be
	 * <code>null</code> (a top level dialog).
	 */
	public static Shell getParentShellOrDefault() {
		SWTToolkit toolkit = SWTToolkit.get();
		if (toolkit != null) {
			return toolkit.getParentShell();
		}
		Display display = Display.getCurrent();
		// Off a UI thread there is no display, so null is returned and the dialog becomes top
		// level.
		if (display == null) {
			return null;
		}
		Shell shell = display.getActiveShell();
		if (shell == null) {
			// The first undisposed, visible shell is used. If there is none, null is returned.
			for (Shell candidate : display.getShells()) {
				if (!candidate.isDisposed() && candidate.isVisible()) {
					return candidate;
				}
			}
		}
		return shell;
	}

	/**
	 * The shell of the component's control, <code>null</code> if it has none.
	 */
	public static Shell getShell(IComponent component) {
		if (component == null) {
			return null;
		}
		Object impl = component.getImpl();
		// A disposed control is skipped because calling getShell on a disposed widget throws.
		if (impl instanceof Control && !((Control) impl).isDisposed()) {
			return ((Control) impl).getShell();
		}
		return null;
	}

	/**
	 * The shell of the component's control, else the default parent shell.
	 */
	public static Shell getShellOrDefault(IComponent component) {
		Shell shell = getShell(component);
		return shell == null ? getParentShellOrDefault() : shell;
	}

	private SWTStageTools() {
		super();
	}

}
