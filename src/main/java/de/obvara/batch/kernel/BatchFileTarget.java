/*
 * Wraps one file or directory as a node of a batch tree. The source file is resolved from the
 * template's path expression against the batch's resolved path. The current file starts equal to
 * the source and can later be pointed elsewhere, as createEmpty does for copies. Children are
 * built by listing the directory through accept. Files whose extension is an attachment suffix are
 * attached to a sibling with the matching lower-cased name instead of becoming children. Setting
 * either file recomputes the folder flag and the locator and fires change events.
 */
package de.obvara.batch.kernel;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A target defined by a path to a file or directory.
 * 
 */
public class BatchFileTarget extends BatchTarget {

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Recomputed by checkFolder whenever a file is set, but setFolder can override it; createEmpty
	 * copies it from the original target.
	 */
	private boolean folder = false;
	/**
	 * The file the target points at now; sourceFile keeps the template-resolved path even after
	 * this changes.
	 */
	private File currentFile;
	private File sourceFile;
	private boolean readOnly = false;

	/**
	 * Built from the current file's absolute path; keeps its previous value if the factory throws
	 * IOException.
	 */
	private ILocator currentLocator;

	public BatchFileTarget(BatchRun batchRun, IBatchNode parentNode) {
		super(batchRun, parentNode);
	}

	public BatchFileTarget(BatchRun batchRun, IBatchNode parentNode,
			File file) {
		super(batchRun, parentNode);
		setSourceFile(file);
	}

	/**
	 * Without a template every file passes. Directories pass only when the template is recursive.
	 * Files pass when the regex is empty, when the regex matches the name, or when the extension
	 * is an attachment suffix, so sidecars reach createChildren. Any RuntimeException, such as a
	 * malformed regex, rejects the file.
	 */
	protected boolean accept(File file) {
		try {
			if (getTemplate() == null) {
				return true;
			}
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Testing for directory.");
			}
			//
			if (file.isDirectory()) {
				return myTemplate().isRecursive();
			}
			if (StringTools.isEmpty(myTemplate().getRegexFilter())) {
				return true;
			}
			//
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Testing for match with template \"{}\".",
						myTemplate().getRegexFilter());
			}

			// String.matches needs the whole name to match: ".*\\.jpg" accepts "a.jpg", while
			// "jpg" alone does not.
			if (file.getName().matches(myTemplate().getRegexFilter())) {
				return true;
			}
			List list = getAttachmentSuffixes();
			if (list == null) {
				return false;
			}
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Testing for one of the following suffixes: {}.", list);
			}
			// The suffix is lower-cased and compared exactly, so the configured suffixes must be
			// lower case to match.
			String suffix = FileTools.getExtension(file).toLowerCase();
			if (!list.contains(suffix)) {
				return false;
			}
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * A path that does not exist yet counts as a folder; a null file does not.
	 */
	protected boolean checkFolder() {
		return getFile() == null ? false
				: !getFile().exists() || getFile().isDirectory();
	}

	@Override
	protected List<IBatchTarget> createChildren() {
		File file = getFile();
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Testing if file {} exists...", file);
		}
		// An existing regular file or a missing path yields the shared empty list.
		if (file == null || file.isFile() || !file.exists()) {
			return Collections.emptyList();
		}
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Listing directory contents of {}...", file);
		}
		File[] files = file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Testing {} for acceptance...", pathname);
				}
				return BatchFileTarget.this.accept(pathname);
			}
		});
		// listFiles gives null on an I/O error, which is treated like an empty directory.
		if (files == null) {
			return Collections.emptyList();
		}
		List<IBatchTarget> targets = new ArrayList<IBatchTarget>(files.length);
		List<File> sidecars = new ArrayList<File>();
		List<String> attachmentSuffixes = getAttachmentSuffixes();
		Map<String, BatchFileTarget> map = new HashMap<String, BatchFileTarget>();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			String name = f.getName().toLowerCase();
			String baseName = FileTools.getBaseName(f).toLowerCase();
			String suffix = FileTools.getExtension(f).toLowerCase();
			// A directory never becomes a sidecar, even if its extension is listed.
			if (!f.isDirectory() && attachmentSuffixes != null
					&& attachmentSuffixes.contains(suffix)) {
				sidecars.add(f);
			} else {
				BatchFileTarget bft = new BatchFileTarget(getRun(), this, f);
				bft.setReadOnly(isReadOnly());
				targets.add(bft);
				// we use both qualified name (suffix included) and base name
				// (suffix removed)
				map.put(name, bft);
				map.put(baseName, bft);
			}
		}
		// Runs after every child is mapped, so a sidecar finds its parent whatever the listing
		// order. A sidecar with no matching name is neither a child nor attached, and a failed
		// attach is dropped silently.
		for (Iterator iterator = sidecars.iterator(); iterator.hasNext();) {
			File f = (File) iterator.next();
			String baseName = FileTools.getBaseName(f).toLowerCase();

			BatchFileTarget parent = map.get(baseName);
			if (parent != null) {
				try {
					if (Log.isLoggable(Level.TRACE)) {
						Log.trace("Attaching file {} to target {}...", f,
								parent);
					}
					parent.attach(f);
					if (Log.isLoggable(Level.TRACE)) {
						Log.trace("File attached.");
					}
				} catch (BatchException be) {
					// a failed attachment is ignored
				}
			}
		}
		return targets;
	}

	/**
	 * Builds the counterpart of this target under another node. It keeps this source file, points
	 * the current file at the given file, and copies state, reason and folder flag. Read-only
	 * carries over only when the file is null or the same file.
	 */
	@Override
	public IBatchTarget createEmpty(IBatchNode parentNode, File file) {
		BatchFileTarget target = new BatchFileTarget(getRun(), parentNode,
				getSourceFile());
		target.setChecked(isChecked());
		target.setCurrentFile(file);
		target.setFolder(isFolder());
		if (isReadOnly()) {
			if (file == null || file.equals(getFile())) {
				target.setReadOnly(true);
			}
		}
		// Giving the copy a list here keeps initChildren from listing its directory; its children
		// arrive through addChild during a transfer.
		target.setChildren(new ArrayList<IBatchTarget>());
		target.setState(getState());
		target.setReason(getReason());
		return target;
	}

	@Override
	public boolean exists() {
		File file = getFile();
		return file != null && file.exists();
	}

	/**
	 * The current file associated with this target.
	 * 
	 * @return The current file associated with this target.
	 */
	public File getFile() {
		return currentFile;
	}

	@Override
	public String getIconName() {
		File f = getFile();
		if (f == null) {
			return "icons/unknown";
		} else if (f.isDirectory()) {
			return "icons/folder"; //$NON-NLS-1$
		} else if (isChecked()) {
			return "icons/file_checked";
		} else {
			return "icons/file_unchecked";
		}
	}

	/**
	 * A target whose parent has no path is top level and shows its absolute path; deeper targets
	 * show the path as stored.
	 */
	@Override
	public String getLabel() {
		if (getFile() == null) {
			return myTemplate().getPathTemplate();
		}
		if (getParent() != null) {
			if (getParent().getPath() == null) {
				// this is a toplevel target, return the absulte path
				return getFile().getAbsolutePath();
			} else {
				return getFile().getPath();
			}
		} else {
			return getFile().getAbsolutePath();
		}
	}

	/**
	 * Return the timestamp when the reference was last modified
	 * 
	 * @return The last modification timestamp, 0 if there is no file.
	 */
	public long getLastModified() {
		File file = getFile();
		if (file == null) {
			return 0;
		}
		return file.lastModified();
	}

	/**
	 * The current locator associated with this target.
	 * 
	 * @return The current locator associated with this target.
	 */
	@Override
	public ILocator getLocator() {
		return currentLocator;
	}

	@Override
	public String getName() {
		if (getFile() == null) {
			return myTemplate().getPathTemplate();
		}
		return getFile().getName();
	}

	/**
	 * Joins the parent path and the name with "/", e.g. parent "/in" and name "a.jpg" give
	 * "/in/a.jpg". The chain ends at the first ancestor whose path is null.
	 */
	@Override
	public String getPath() {
		if (getFile() == null) {
			return myTemplate().getPathTemplate();
		}
		if (getParent() != null) {
			String parentPath = getParent().getPath();
			if (parentPath == null) {
				// this is a toplevel target, return the absulte path
				return getFile().getAbsolutePath();
			} else {
				return parentPath + "/" + getName();
			}
		} else {
			return getFile().getAbsolutePath();
		}
	}

	@Override
	public File getPathResolved() {
		return getFile();
	}

	@Override
	public File getSourceFile() {
		return sourceFile;
	}

	@Override
	public void initFromTemplate(BatchSourceTemplate batchTemplate)
			throws BatchException {
		super.initFromTemplate(batchTemplate);
		initSource();
		createAttachments();
	}

	/**
	 * Expands the template's path expression and resolves it against the batch's resolved path; an
	 * EvaluationException becomes a BatchException naming the template.
	 */
	protected void initSource() throws BatchException {
		String pathTemplate = myTemplate().getPathTemplate();
		try {
			String pathEvaluated = expand(pathTemplate);
			File file = FileTools.resolvePath(getRun().getBatch()
					.getPathResolved(), pathEvaluated);
			setSourceFile(file);
		} catch (EvaluationException e) {
			throw new BatchException("Can't expand source template '"
					+ pathTemplate + "'", e);
		}
	}

	@Override
	public boolean isFolder() {
		return folder;
	}

	@Override
	public boolean isItem() {
		return getFile() != null && !folder;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * The top-level source folder, whose parent is not a target, is never deletable; other cases
	 * defer to the superclass.
	 */
	@Override
	protected boolean mayBeDeleted() {
		if (getSourceFile().equals(getFile()) && isFolder()
				&& !getParent().isTarget()) {
			return false;
		}
		return super.mayBeDeleted();
	}

	protected BatchFileSourceTemplate myTemplate() {
		return (BatchFileSourceTemplate) getTemplate();
	}

	@Override
	public void refresh() {
		super.refresh();
		try {
			setCurrentLocator(LocatorFactory.get().createLocator(
					getFile().getAbsolutePath()));
		} catch (IOException e) {
			// nothing to do
		}
	}

	/**
	 * Leaves the source file unchanged. With a null file the locator keeps its old value.
	 */
	@Override
	public void setCurrentFile(File file) {
		File oldValue = currentFile;
		currentFile = file;
		folder = checkFolder();
		if (file != null) {
			try {
				currentLocator = LocatorFactory.get().createLocator(
						file.getAbsolutePath());
			} catch (IOException e) {
				// nothing to do
			}
		}
		triggerChanged(ATTR_CURRENTFILE, oldValue, file);
	}

	protected void setCurrentLocator(ILocator currentLocator) {
		this.currentLocator = currentLocator;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Sets both files to the same value and fires an event for each. The old source file is
	 * reported as the old value of both.
	 */
	protected void setSourceFile(File file) {
		File oldValue = sourceFile;
		sourceFile = file;
		currentFile = file;
		folder = checkFolder();
		if (file != null) {
			try {
				currentLocator = LocatorFactory.get().createLocator(
						file.getAbsolutePath());
			} catch (IOException e) {
				// nothing to do
			}
		}
		triggerChanged(ATTR_SOURCEFILE, oldValue, file);
		triggerChanged(ATTR_CURRENTFILE, oldValue, file);
	}
}
