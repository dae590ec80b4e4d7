package com.rentatix.application.tool;

import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.reflect.ObjectCreationException;

import java.lang.reflect.Constructor;

/**
 * Helpers for tools.
 */
public class ToolTools {

	/**
	 * A tool of the class for the window (through its constructor taking the window).
	 */
	public static ITool createTool(Class<? extends ITool> toolClass, IApplicationWindow window)
			throws ObjectCreationException {
		try {
			Constructor<? extends ITool> constructor = toolClass.getDeclaredConstructor(IApplicationWindow.class);
			// Allows a non-public constructor; a class without a constructor taking the window
			// fails with ObjectCreationException.
			constructor.setAccessible(true);
			return constructor.newInstance(window);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * Starts a tool of the class in the window unless one is active already; the active tool.
	 */
	public static ITool activateTool(Class<? extends ITool> toolClass, IApplicationWindow window)
			throws ObjectCreationException {
		CommonTool current = ToolStack.get(window).getCurrent();
		// Requires the exact class: an instance of a subclass on top does not count, and a new
		// tool is created.
		if (current != null && current.getClass() == toolClass) {
			return current;
		}
		ITool tool = createTool(toolClass, window);
		tool.start();
		return tool;
	}

	private ToolTools() {
	}
}
