/*
 * One node of a card info file tree, addressed by an optional hex file id and an optional hex DF
 * name. setFiles links each child back to this node, and asSelector follows those parent links
 * upward to build the selector that reaches the file from the root. lookup searches the subtree
 * depth first by id.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.CardNamedPath;
import de.obvara.tools.hex.HexTools;

import java.util.ArrayList;
import java.util.List;

/**
 * A file of a configured card info ({@link CiFileSystem}).
 */
public class CiFile implements ICardFile {

	private String content;

	private String description;

	private String fileId;

	private String fileName;

	/**
	 * Owned copy: changes to the list returned by getFiles do not reach this node.
	 */
	private List<CiFile> files = new ArrayList<>();

	private String id;

	private String label;

	private CiFile parent;

	public CiFile() {
		super();
	}

	@Override
	public CardFileSelector asSelector() {
		// A DF name selects the file directly, so the parent chain is not consulted.
		if (fileName != null) {
			return new CardFileName(HexTools.hexStringToBytes(fileName));
		}
		if (parent == null) {
			// A root without a file id selects the root path itself.
			return fileId == null ? CardFilePath.ROOT : new CardFilePath(fileId);
		}
		CardFileSelector parentSelector = parent.asSelector();
		if (fileId == null) {
			// A child with neither name nor id selects the same file as its parent.
			return parentSelector;
		}
		CardFileId id = new CardFileId(fileId);
		// Below a named DF the id stays a path relative to that name; otherwise it is resolved
		// against the parent's path, e.g. 3F00 then 5032.
		if (parentSelector instanceof CardFileName) {
			return new CardNamedPath((CardFileName) parentSelector, new CardFilePath(id));
		}
		return parentSelector.resolve(new CardFilePath(id));
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getFileId() {
		return fileId;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public List<ICardFile> getFiles() {
		return new ArrayList<ICardFile>(files);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public ICardFile getParent() {
		return parent;
	}

	@Override
	public boolean isDirectory() {
		// Nodes with children, named DFs and the root count as directories; a leaf with only an id
		// does not.
		return !files.isEmpty() || fileName != null || parent == null;
	}

	/**
	 * This file or a file below it with id <code>id</code>, or <code>null</code>.
	 */
	public CiFile lookup(String id) {
		if (id == null) {
			return null;
		}
		// Null ids were rejected above, so a node without an id never matches here.
		if (id.equals(this.id)) {
			return this;
		}
		// Children are searched in list order, so when ids repeat the first match wins.
		for (CiFile file : files) {
			CiFile found = file.lookup(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFiles(List<CiFile> files) {
		// The list is copied and each child's parent is set; without this, a child's asSelector
		// would treat it as a root.
		this.files = files == null ? new ArrayList<>() : new ArrayList<>(files);
		for (CiFile file : this.files) {
			file.parent = this;
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setParent(CiFile parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return id + "(" + (fileName != null ? fileName : fileId) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
