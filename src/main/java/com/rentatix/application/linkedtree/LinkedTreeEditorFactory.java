package com.rentatix.application.linkedtree;

import com.rentatix.application.processor.DetailViewerFactory;

import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.LinkedFolder;

/**
 * Creates link tree editors, one per application window, all sharing the factory's tree.
 */
public abstract class LinkedTreeEditorFactory extends DetailViewerFactory {

	private ILinkedFolder root;

	protected LinkedTreeEditorFactory() {
		super();
	}

	/**
	 * The tree to start with; an empty folder by default.
	 */
	protected ILinkedFolder createDefaultRoot() {
		return new LinkedFolder();
	}

	public synchronized ILinkedFolder getRoot() {
		// The default tree is created on first access. Setting null makes the next call create a
		// new default tree.
		if (root == null) {
			setRoot(createDefaultRoot());
		}
		return root;
	}

	public synchronized void setRoot(ILinkedFolder root) {
		this.root = root;
	}
}
