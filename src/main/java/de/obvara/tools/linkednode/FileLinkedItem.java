package de.obvara.tools.linkednode;

import java.io.File;
import java.io.FileFilter;

/**
 * A link to a file or directory. A file filter set on a folder (attribute "fileFilter") applies
 * to the items below it.
 */
public class FileLinkedItem extends LinkedNode implements ILinkedItem {

	public static final String ATTR_FILEFILTER = "fileFilter"; //$NON-NLS-1$

	/**
	 * @return the file filter for the node (set on it or an ancestor), or null
	 */
	public static FileFilter getFileFilter(ILinkedNode node) {
		// getAttribute falls back along the parent chain, so a filter set on any ancestor folder
		// applies. Nodes that are not LinkedNode, or values that are not a FileFilter, give null.
		Object value = node instanceof LinkedNode ? ((LinkedNode) node).getAttribute(ATTR_FILEFILTER) : null;
		return value instanceof FileFilter ? (FileFilter) value : null;
	}

	/**
	 * @return true if the node is a file item whose target exists in the file system
	 */
	public static boolean isPhysical(ILinkedNode node) {
		if (!(node instanceof FileLinkedItem)) {
			return false;
		}
		File file = ((FileLinkedItem) node).getFile();
		return file != null && file.exists();
	}

	/**
	 * Set the file filter for the items below the folder.
	 */
	public static void setFileFilter(ILinkedFolder folder, FileFilter filter) {
		// A folder that is not a LinkedNode holds no attributes, and then the call does nothing. A
		// null filter clears this folder's own filter, so an ancestor's filter applies again.
		if (folder instanceof LinkedNode) {
			((LinkedNode) folder).setAttribute(ATTR_FILEFILTER, filter);
		}
	}

	private File file;

	public FileLinkedItem() {
		super();
	}

	public File getFile() {
		return file;
	}

	@Override
	public String getLabel() {
		String label = super.getLabel();
		// An explicit or localized label takes precedence; the file name is only the fallback.
		if (label == null && file != null) {
			return file.getName();
		}
		return label;
	}

	@Override
	public Object getTarget() {
		return file;
	}

	@Override
	public Class<?> getTargetType() {
		return File.class;
	}

	@Override
	public void setTarget(Object target) {
		// Any other target becomes a path through its string form, e.g. a String path.
		if (target == null || target instanceof File) {
			this.file = (File) target;
		} else {
			this.file = new File(String.valueOf(target));
		}
	}
}
