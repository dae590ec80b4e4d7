package de.obvara.tools.file;

import java.nio.file.Path;

/**
 * Decides whether a path is taken.
 */
@FunctionalInterface
public interface IPathFilter {

	/** <code>true</code> if <code>path</code> is accepted. */
	boolean accept(Path path);
}
