package com.rentatix.claptz.common.properties;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.SettingsContext;
import com.rentatix.claptz.common.settings.swt.SettingsDialog;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.claptz.IExtension;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates the properties pages of objects and shows them in a {@link SettingsDialog}.
 * Instruments declare the pages as extensions:
 * 
 * <pre>
 * &lt;extension point="com.rentatix.claptz.propertiespages"&gt;
 *   &lt;page class="..." type="..." label="..." default="true|false"/&gt;
 * &lt;/extension&gt;
 * </pre>
 * 
 * A page is used for a context when all its objects are instances of the class named by
 * <code>type</code> (if given) and the page supports it (by default: the objects are instances of
 * the page's type argument).
 */
public class PropertiesTools {

	private static final ILogger Log = LogTools.getLogger("com.rentatix.claptz.common.properties"); //$NON-NLS-1$

	public static final String XP_PROPERTIESPAGES = "com.rentatix.claptz.propertiespages"; //$NON-NLS-1$

	/** The dialog open without blocking, updated by {@link #updateProperties(List, String)}. */
	private static SettingsDialog openDialog;

	/**
	 * Create the declared pages that support <code>context</code> and add them to it; the pages
	 * created.
	 */
	public static List<CommonPropertiesPage<?>> createPropertiesPages(ISettingsContext context) {
		List<CommonPropertiesPage<?>> result = new ArrayList<>();
		for (IExtension extension : InstrumentRegistry.get().getExtensions(XP_PROPERTIESPAGES)) {
			ClassLoader loader = extension.getProvider() == null ? PropertiesTools.class.getClassLoader()
					: extension.getProvider().getClassLoader();
			for (Iterator<IElement> it = extension.getElement().elementIterator("page"); it.hasNext();) { //$NON-NLS-1$
				IElement element = it.next();
				String className = element.attributeValue("class"); //$NON-NLS-1$
				// The type test runs before the page class is loaded, so pages for other object
				// types are never created.
				if (!isOfType(context, element.attributeValue("type"), loader)) { //$NON-NLS-1$
					continue;
				}
				try {
					// A class that is not a CommonPropertiesPage fails the cast and is logged like
					// any other creation error.
					CommonPropertiesPage<?> page = (CommonPropertiesPage<?>) Class.forName(className, true, loader)
							.getConstructor().newInstance();
					// The page is configured from its element before supports is asked.
					page.configure(element);
					if (!page.supports(context)) {
						continue;
					}
					page.setSettingsContext(context);
					result.add(page);
				} catch (Exception | LinkageError e) {
					Log.log(Level.WARN, "properties page '{}' not created: {}", className, e.toString()); //$NON-NLS-1$
				}
			}
		}
		// Pages join the context only after all were created and tested, so no supports call sees
		// earlier pages in the context.
		for (CommonPropertiesPage<?> page : result) {
			context.getPages().add(page);
		}
		return result;
	}

	/**
	 * <code>true</code> if the context has objects and all are instances of the class
	 * <code>typeName</code> (<code>null</code>: any type).
	 */
	protected static boolean isOfType(ISettingsContext context, String typeName, ClassLoader loader) {
		// A context without objects gets no declared page, not even one without a type.
		if (context.getObjects().isEmpty()) {
			return false;
		}
		if (typeName == null || typeName.isEmpty()) {
			return true;
		}
		Class<?> type;
		try {
			// The type class is not initialised by this check; an unknown type excludes the page.
			type = Class.forName(typeName, false, loader);
		} catch (ClassNotFoundException | LinkageError e) {
			return false;
		}
		for (Object object : context.getObjects()) {
			if (!type.isInstance(object)) {
				return false;
			}
		}
		return true;
	}

	protected static Shell shellOf(IComponent parent) {
		Shell shell = parent == null ? null : SWTStageTools.getShell(parent);
		// Falls back to the default parent shell when no component is given or it has no shell.
		return shell == null ? SWTStageTools.getParentShellOrDefault() : shell;
	}

	/**
	 * Show the properties of <code>object</code> (a collection: its elements edited together);
	 * the dialog's return code.
	 */
	public static int showProperties(IComponent parent, Object object, String title) {
		return showProperties(parent, object, title, false);
	}

	/**
	 * Show the properties of <code>object</code> (a collection: its elements edited together;
	 * a settings context as it is), the page tree fully expanded if <code>expandAll</code>; the
	 * dialog's return code.
	 */
	public static int showProperties(IComponent parent, Object object, String title, boolean expandAll) {
		ISettingsContext context;
		if (object instanceof ISettingsContext) {
			context = (ISettingsContext) object;
		} else {
			context = new SettingsContext(object, title);
		}
		// Pages already in the context are kept; declared pages are added only to an empty
		// context.
		if (context.getPages().isEmpty()) {
			createPropertiesPages(context);
		}
		return open(parent, context, title, true, expandAll);
	}

	/**
	 * Show the pages of <code>context</code> (created if it has none), waiting until the dialog
	 * is closed if <code>block</code>; the dialog's return code (<code>Window.OK</code> when not
	 * blocking).
	 */
	public static int showProperties(IComponent parent, ISettingsContext context, boolean block, boolean expandAll) {
		if (context.getPages().isEmpty()) {
			createPropertiesPages(context);
		}
		return open(parent, context, context.getLabel(), block, expandAll);
	}

	protected static int open(IComponent parent, ISettingsContext context, String title, boolean block,
			boolean expandAll) {
		// No dialog in silent runs or without pages; CANCEL is returned.
		if (Toolkit.get().isSilent() || context.getPages().isEmpty()) {
			return Window.CANCEL;
		}
		int[] result = { Window.CANCEL };
		Toolkit.get().invokeNow(() -> {
			SettingsDialog dialog = new SettingsDialog(shellOf(parent), context, title);
			dialog.setExpandAll(expandAll);
			dialog.setBlockOnOpen(block);
			if (!block) {
				// Only one non-blocking dialog stays open: one still showing is closed and
				// replaced, so updateProperties always works on the newest.
				synchronized (PropertiesTools.class) {
					if (openDialog != null && openDialog.getShell() != null && !openDialog.getShell().isDisposed()) {
						openDialog.close();
					}
					openDialog = dialog;
				}
			}
			// Without blocking, JFace open returns at once with the default return code OK.
			result[0] = dialog.open();
		});
		return result[0];
	}

	/**
	 * Let the properties dialog left open show <code>objects</code> now (the selection changed);
	 * nothing if no such dialog is open.
	 */
	public static void updateProperties(List<?> objects, String label) {
		SettingsDialog dialog;
		// The field is read under the class lock, the same one open uses to replace it.
		synchronized (PropertiesTools.class) {
			dialog = openDialog;
		}
		if (dialog == null || dialog.getShell() == null || dialog.getShell().isDisposed()) {
			return;
		}
		ISettingsContext context = dialog.getContext();
		// Only a SettingsContext takes new objects and label; another context keeps its objects
		// and only has its pages updated.
		if (context instanceof SettingsContext) {
			((SettingsContext) context).setObjects((Collection<?>) objects);
			((SettingsContext) context).setLabel(label);
		}
		// Title and pages are updated later on the UI thread, rechecking the shell since the
		// dialog may be closed by then; a null label keeps the old title.
		Toolkit.get().invokeLater(() -> {
			if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
				if (label != null) {
					dialog.getShell().setText(label);
				}
				dialog.updatePages();
			}
		});
	}

	private PropertiesTools() {
		super();
	}

}
