/*
 * Builds FavoritesEditor instances that share this factory's root folder, and supplies the default
 * root tree. That default root is labelled "Root", is filtered by FavoritesEditor.FILTER, and
 * holds two file items pointing at the relative doc and demo directories, each with a localized
 * label.
 */
package com.rentatix.instrument.favorites;

import com.rentatix.application.linkedtree.LinkedTreeEditorFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.linkednode.FileLinkedItem;
import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.LinkedFolder;
import de.obvara.tools.message.MessageTools;

import java.io.File;

public class FavoritesEditorFactory extends LinkedTreeEditorFactory {

	public final static String ID = FavoritesEditorFactory.class.getName();

	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
		FavoritesEditor editor = new FavoritesEditor(this);
		// Every editor created here gets the same root object, so a node added through one editor
		// belongs to that shared tree.
		editor.setRoot(getRoot());
		return editor;
	}

	protected ILinkedFolder createDefaultRoot() {
		LinkedFolder root = new LinkedFolder();
		root.setLabel("Root"); //$NON-NLS-1$
		FileLinkedItem.setFileFilter(root, FavoritesEditor.FILTER);
		{
			FileLinkedItem item = new FileLinkedItem();
			root.addNode(item);
			item.setLabel(MessageTools
					.getMessage(this, "FolderDocLabel")); //$NON-NLS-1$
			// Relative paths, so they resolve against the process's working directory.
			item.setTarget(new File("doc")); //$NON-NLS-1$
		}
		{
			FileLinkedItem item = new FileLinkedItem();
			root.addNode(item);
			item.setLabel(MessageTools.getMessage(this, "FolderDemoLabel")); //$NON-NLS-1$
			item.setTarget(new File("demo")); //$NON-NLS-1$
		}
		return root;
	}

	public void setRoot(ILinkedFolder root) {
		// The root's own target is cleared before it is stored, so whatever root is set never
		// points at a file itself; only its children carry targets.
		root.setTarget(null);
		super.setRoot(root);
	}

}
