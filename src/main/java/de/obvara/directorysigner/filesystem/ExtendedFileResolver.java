package de.obvara.directorysigner.filesystem;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Resolver backed by a map from virtual files to existing real files, so a virtual tree can sit
 * over real content.
 */
public class ExtendedFileResolver implements IFileResolver {

	private Map mappings = new HashMap();

	public File[] listContent(File file) {
		return listContent(file, null);
	}

	public File[] listContent(File file, FileFilter fileFilter) {
		File resolved = resolveFile(file);
		Set content = new HashSet();
		// Lists the resolved directory. A null result, such as for a mapped path that is not a
		// directory, adds no entries.
		File[] impl = resolved.listFiles(fileFilter);
		if (impl != null) {
			content.addAll(Arrays.asList(impl));
		}
		// Adds mappings whose virtual parent is exactly this file. The filter is checked against
		// the real target, which is also what gets added.
		for (Iterator it = mappings.keySet().iterator(); it.hasNext();) {
			File target = (File) it.next();
			if (file.equals(target.getParentFile())) {
				File real = (File) mappings.get(target);
				if (fileFilter == null || fileFilter.accept(real)) {
					content.add(real);
				}
			}
		}
		// The set removes duplicates between disk entries and mapped entries, so the result order
		// is not defined.
		return (File[]) content.toArray(new File[content.size()]);
	}

	/**
	 * Maps each direct child of targetFile under virtualBaseFile with the same name. Anything that
	 * is not a readable directory is ignored.
	 */
	public void mapContent(File virtualBaseFile, File targetFile) {
		// take the referred and jail in the specific directory
		if (targetFile == null || !targetFile.isDirectory()) {
			return;
		}
		File[] content = targetFile.listFiles();
		if (content == null) {
			return;
		}
		for (int i = 0; i < content.length; i++) {
			File targetChild = content[i];
			File virtualChild = new File(virtualBaseFile, targetChild.getName());
			mapFile(virtualChild, targetChild);
		}
	}

	/**
	 * Targets that do not exist are ignored. Mapping a virtual file again replaces its earlier
	 * target.
	 */
	public void mapFile(File virtualBaseFile, File targetFile) {
		// take the referred file and jail in the specific directory
		if (targetFile == null || !targetFile.exists()) {
			return;
		}
		mappings.put(virtualBaseFile, targetFile);
	}

	/**
	 * Example: with /v/a mapped to /real/x, /v/a/b/c resolves to /real/x/b/c. The nearest mapped
	 * ancestor wins, and an unmapped path is returned as it is.
	 */
	public File resolveFile(File file) {
		// walk up to the nearest mapped ancestor, collecting the relative path
		File rel = new File("");
		File resolve = file;
		while (resolve != null) {
			File jailed = (File) mappings.get(resolve);
			if (jailed != null) {
				return new File(jailed, rel.getPath());
			}
			rel = new File(resolve.getName(), rel.getPath());
			resolve = resolve.getParentFile();
		}
		return file;
	}

}
