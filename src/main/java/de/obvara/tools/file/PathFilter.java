package de.obvara.tools.file;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.List;

/**
 * Accepts paths by glob patterns ("*.cer", "**&#47;trusted/*"): a path is taken if it matches an
 * include (or there are none) and no exclude. A pattern is tried on the whole path and on the file
 * name.
 */
public class PathFilter implements IPathFilter {

	private final List<PathMatcher> includes = new ArrayList<>();

	private final List<PathMatcher> excludes = new ArrayList<>();

	public PathFilter() {
	}

	@Override
	public boolean accept(Path path) {
		if (path == null) {
			return false;
		}
		// With no includes every path passes this step; excludes win over includes.
		if (!includes.isEmpty() && !matches(includes, path)) {
			return false;
		}
		return !matches(excludes, path);
	}

	public void addExclude(String pattern) {
		excludes.add(createMatcher(pattern));
	}

	public void addInclude(String pattern) {
		includes.add(createMatcher(pattern));
	}

	private static PathMatcher createMatcher(String pattern) {
		return FileSystems.getDefault().getPathMatcher("glob:" + pattern.trim());
	}

	private static boolean matches(List<PathMatcher> matchers, Path path) {
		Path name = path.getFileName();
		for (PathMatcher matcher : matchers) {
			// Trying the file name as well lets "*.cer" match "a/b/x.cer", although a glob '*'
			// does not cross directories.
			if (matcher.matches(path) || (name != null && matcher.matches(name))) {
				return true;
			}
		}
		return false;
	}
}
