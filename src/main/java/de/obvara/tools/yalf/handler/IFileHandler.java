package de.obvara.tools.yalf.handler;

import java.io.File;

import de.obvara.tools.yalf.api.IHandler;

/**
 * A handler writing to a file.
 */
public interface IFileHandler extends IHandler {

	/**
	 * The path given at construction. After a rotation it names the newly started file.
	 */
	public File getFile();

}
