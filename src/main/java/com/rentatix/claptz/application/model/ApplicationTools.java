package com.rentatix.claptz.application.model;

import de.obvara.tools.functor.IArgs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to the open application windows; the window opened or activated last is the current one.
 */
public class ApplicationTools {

	/**
	 * The args key a functor call names its application window with.
	 */
	public static final String ARG_APPLICATIONWINDOW = "applicationWindow"; //$NON-NLS-1$

	/**
	 * Ordered by activation, the current window last; every access holds its monitor.
	 */
	private static final List<IApplicationWindow> WINDOWS = new ArrayList<>();

	/**
	 * Make <code>window</code> the current window (it is added if it was not open).
	 */
	static public void activateApplicationWindow(IApplicationWindow window) {
		synchronized (WINDOWS) {
			// Removing first moves an open window to the end and keeps each window listed once.
			WINDOWS.remove(window);
			WINDOWS.add(window);
		}
	}

	/**
	 * The subject of the current window, or null.
	 */
	static public IApplicationSubject getApplicationSubject() {
		IApplicationWindow window = getApplicationWindow();
		return window == null ? null : window.getSubject();
	}

	/**
	 * The current window, or null when none is open (headless).
	 */
	static public IApplicationWindow getApplicationWindow() {
		synchronized (WINDOWS) {
			return WINDOWS.isEmpty() ? null : WINDOWS.get(WINDOWS.size() - 1);
		}
	}

	/**
	 * The window named by <code>args</code> under {@value #ARG_APPLICATIONWINDOW}, or else the
	 * current one.
	 */
	static public IApplicationWindow getApplicationWindow(IArgs args) {
		// Null args, or a value under the key that is not a window, fall back to the current
		// window.
		Object value = args == null ? null : args.get(ARG_APPLICATIONWINDOW);
		if (value instanceof IApplicationWindow) {
			return (IApplicationWindow) value;
		}
		return getApplicationWindow();
	}

	/**
	 * All open windows, the current one last.
	 */
	static public IApplicationWindow[] getApplicationWindows() {
		synchronized (WINDOWS) {
			return WINDOWS.toArray(new IApplicationWindow[WINDOWS.size()]);
		}
	}

	/**
	 * Returns the first public method with this name and arity whose parameter types accept the
	 * args; a null arg matches any type.
	 */
	static private Method findStatic(Class<?> clazz, String name, Object... args) throws NoSuchMethodException {
		for (Method method : clazz.getMethods()) {
			if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
				continue;
			}
			boolean fits = true;
			for (int i = 0; i < args.length; i++) {
				fits &= args[i] == null || method.getParameterTypes()[i].isInstance(args[i]);
			}
			if (fits) {
				return method;
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "." + name); //$NON-NLS-1$
	}

	/**
	 * Open the document file <code>path</code> in the viewer its document type names (through
	 * <code>DocumentTools.createFromLocator</code> and <code>ViewerTools.open</code>); the viewer
	 * shows itself in the current window.
	 *
	 * @return the viewer, or null when none could be opened
	 */
	static public Object openDocument(String path) throws Exception {
		// The classes are looked up by name through this class's loader, so this class has no
		// compile-time reference to them.
		ClassLoader loader = ApplicationTools.class.getClassLoader();
		Object locator = Class.forName("de.obvara.tools.locator.FileLocator", true, loader) //$NON-NLS-1$
				.getConstructor(String.class).newInstance(path);
		Object args = Class.forName("de.obvara.tools.functor.Args", true, loader).getMethod("create").invoke(null); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Class<?> documentTools = Class.forName("de.obvara.document.common.DocumentTools", true, loader); //$NON-NLS-1$
			Object document = findStatic(documentTools, "createFromLocator", locator, args).invoke(null, locator, args); //$NON-NLS-1$
			// A null document ends the call without opening a viewer.
			if (document == null) {
				return null;
			}
			Class<?> viewerTools = Class.forName("de.obvara.viewer.common.ViewerTools", true, loader); //$NON-NLS-1$
			return findStatic(viewerTools, "open", document).invoke(null, document); //$NON-NLS-1$
		} catch (InvocationTargetException e) {
			// The invoked method's own exception is thrown; an Error stays wrapped.
			Throwable cause = e.getCause();
			throw cause instanceof Exception ? (Exception) cause : e;
		}
	}

	/**
	 * Forget the closed <code>window</code>.
	 */
	static public void removeApplicationWindow(IApplicationWindow window) {
		synchronized (WINDOWS) {
			WINDOWS.remove(window);
		}
	}

	/**
	 * Only static members; no instances.
	 */
	private ApplicationTools() {
		super();
	}

}
