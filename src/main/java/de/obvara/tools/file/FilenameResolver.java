/*
 * Answers template keys with one part of a fixed file; the args are ignored, and a key that is not
 * listed throws an EvaluationException.
 */
package de.obvara.tools.file;

import java.io.File;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

/**
 * Resolves the parts of a file name for templates: "name", "basename", "extension", "path",
 * "absolutepath", "parent" and "dir" (case ignored).
 */
public class FilenameResolver implements IStringEvaluator {

	private final File file;

	public FilenameResolver(File file) {
		this.file = file;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		// A null expression becomes "", which matches no case and ends in the exception.
		String key = expression == null ? "" : expression.trim().toLowerCase();
		switch (key) {
		case "name":
			return file.getName();
		case "basename":
			// The split is at the last dot, so "report.tar.gz" gives "report.tar" here and "gz"
			// below.
			return FileTools.getBaseName(file);
		case "extension":
			return FileTools.getExtension(file);
		case "path":
			return file.getPath();
		case "absolutepath":
			return file.getAbsolutePath();
		case "parent":
		case "dir":
			// Going through the absolute file lets a bare name such as "a.txt" still report the
			// working directory; only a root yields "".
			File parent = file.getAbsoluteFile().getParentFile();
			return parent == null ? "" : parent.getPath();
		default:
			throw new EvaluationException("can't evaluate '" + expression + "' on file");
		}
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return file.getPath();
	}
}
