package de.obvara.tools.yalf.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Yalf;
import de.obvara.tools.yalf.handler.FileHandler;

/**
 * Static access to the loggers of {@link Yalf}.
 */
public class LogTools {

	/**
	 * The files currently written by file handlers.
	 */
	public static List<File> getLogFiles() {
		List<File> files = new ArrayList<>();
		// A handler is in this list from construction until close(), even before its file is
		// opened.
		for (FileHandler handler : FileHandler.getOpenHandlers()) {
			files.add(handler.getFile());
		}
		return files;
	}

	/**
	 * The logger named after the package of the class.
	 */
	public static ILogger getLogger(Class<?> clazz) {
		// Classes in the same package share one logger. When getPackage() is null, the full class
		// name is used instead.
		String name = clazz.getPackage() == null ? clazz.getName() : clazz.getPackage().getName();
		return Yalf.get().getLogger(name);
	}

	public static ILogger getLogger(String name) {
		return Yalf.get().getLogger(name);
	}

	private LogTools() {
	}
}
