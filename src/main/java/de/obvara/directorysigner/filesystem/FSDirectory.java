package de.obvara.directorysigner.filesystem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Directory node whose children are built once from the resolver, leaving out the COMPONENT-INF
 * directory.
 */
public class FSDirectory extends FSElement implements IFSDirectory {

	public static final String NAME_COMPONENT_INF = "COMPONENT-INF"; //$NON-NLS-1$

	public static final String NAME_CONTAINER_FILE = "container.desc"; //$NON-NLS-1$

	public static final String SUFFIX_COMPONENT_FILE = ".component.desc"; //$NON-NLS-1$

	/**
	 * Cached content, computed on first access.
	 */
	private IFSElement[] children;

	/**
	 * List the files/directories contained in {@code file} but do not list the component
	 * directory.
	 * <p>
	 * 
	 * This is a SINGLE step.
	 * 
	 * @param file
	 *            The file to list for
	 * @return The contained file/directories
	 */
	public static File[] listContent(File file, IFileResolver resolver) {
		// Only directories named COMPONENT-INF are dropped. A plain file with that name is still
		// listed.
		return resolver.listContent(file, new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory() && NAME_COMPONENT_INF.equals(pathname.getName())) {
					return false;
				}
				return true;
			}
		});
	}

	public FSDirectory(File file) {
		super(file);
	}

	public FSDirectory(File file, IFileResolver resolver) {
		super(file, resolver);
	}

	public FSDirectory(File file, IFSDirectory parent) {
		super(file, parent);
	}

	/**
	 * Each child gets this directory as its parent, so it inherits this directory's resolver
	 * unless it has its own.
	 */
	protected IFSElement[] basicListContent() {
		List children = new ArrayList();
		File[] content = listContent(getImpl(), getResolver());
		// DefaultFileResolver gives null for an unreadable directory, which is listed as empty.
		if (content == null) {
			content = new File[0];
		}
		for (int i = 0; i < content.length; i++) {
			File child = content[i];
			if (child.isDirectory()) {
				children.add(new FSDirectory(child, this));
			} else {
				children.add(new FSFile(child, this));
			}
		}
		return (IFSElement[]) children.toArray(new IFSElement[children.size()]);
	}

	/**
	 * Returns null if COMPONENT-INF is missing or unreadable. Otherwise it returns the regular
	 * files ending in ".component.desc".
	 */
	public File[] getComponentFiles() {
		File componentInf = getComponentInf();
		File[] files = componentInf.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (!pathname.isFile()) {
					return false;
				}
				if (pathname.getName().endsWith(SUFFIX_COMPONENT_FILE)) {
					return true;
				}
				return false;
			}
		});
		return files;
	}

	public File getComponentInf() {
		// COMPONENT-INF is taken from the resolved real directory, so a virtual directory keeps
		// its metadata next to the mapped content.
		File realDir = new File(resolveFile(getImpl()), NAME_COMPONENT_INF);
		return realDir;
	}

	public File getContainerFile() {
		return new File(getComponentInf(), NAME_CONTAINER_FILE);
	}

	@Override
	public boolean isDirectory() {
		return true;
	}

	/**
	 * Cached after the first call. Later changes on disk are not seen by this instance.
	 */
	public IFSElement[] listContent() {
		if (children == null) {
			children = basicListContent();
		}
		return children;
	}

}
