/*
 * Favorites tree editor that shows files and folders and opens a chosen file as a document. Its
 * static FILTER keeps every directory and any file whose lower-cased extension DocumentTools
 * accepts, and the factory installs the same filter on the default root. Opening passes the file's
 * absolute path, under the key "locator", to the document opener functor.
 */
package com.rentatix.instrument.favorites;

import com.rentatix.application.linkedtree.LinkedTreeEditor;

import de.obvara.document.common.DocumentTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.linkednode.FileLinkedItem;
import de.obvara.tools.linkednode.ILinkedItem;
import de.obvara.tools.linkednode.ILinkedNode;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;
import java.io.FileFilter;

public class FavoritesEditor extends LinkedTreeEditor {
	private final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Directories always pass so the tree can be browsed into them; extensions are lower-cased
	 * first, so upper-case and lower-case spellings are judged the same.
	 */
	public static FileFilter FILTER = new FileFilter() {
		public boolean accept(File file) {
			if (file.isDirectory()) {
				return true;
			}
			String extension = FileTools.getExtension(file).toLowerCase();
			return DocumentTools.acceptExtension(extension);
		}
	};

	protected static boolean acceptExtension(String extension) {
		return false;
	}

	public FavoritesEditor(IFactory factory) {
		super(factory);
	}

	public FileFilter getFileFilter() {
		return FILTER;
	}

	public String getIconName() {
		return "icons/favorites"; //$NON-NLS-1$
	}

	public String getLabel() {
		return Msg.getString("FavoritesEditor.Label"); //$NON-NLS-1$
	}

	/**
	 * Inverted test: the node counts as handled here only when FileLinkedItem reports it as not
	 * physical.
	 */
	protected boolean isHandlePhysical(ILinkedNode linkedNode) {
		return !FileLinkedItem.isPhysical(linkedNode);
	}

	/**
	 * Targets that are not a File are ignored, so opening such a node does nothing.
	 */
	protected void openChecked(ILinkedItem linkedItem) {
		Object object = linkedItem.getTarget();
		if (object instanceof File) {
			Args args = Args.create();
			args.put("locator", ((File) object).getAbsolutePath()); //$NON-NLS-1$
			try {
				// Any exception from the opener is caught and dropped, so a failed open leaves the
				// tree as it was.
				FunctorTools.perform("com.rentatix.application.document.processor.DocumentOpenerFactory", args); //$NON-NLS-1$
			}
			catch (Exception e) {
			}
		}
	}

}
