/*
 * Reruns ActionTools.documentProcessModules whenever the document's JavaScript name tree or the
 * actions in it change. Listeners are chained from the catalog to its Names dictionary, then to
 * the JavaScript name tree, then to each tree entry's value. When an entry is replaced, listeners
 * are removed from the old value and added to the new one, so the chain follows edits. The four
 * listeners are static and shared by every watched document; install and uninstall attach and
 * detach the chain from the catalog down.
 */
package com.rentatix.application.pdf.action.kernel;

import de.obvara.pdf.app.action.ActionTools;
import de.obvara.pdf.cds.CDSNameTreeNode;
import de.obvara.pdf.cds.CDSTreeEntry;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.ICOSObjectListener;
import de.obvara.pdf.pd.PDDocument;

import java.util.Iterator;

public class DocumentModuleWatchdog {

	/**
	 * Innermost level: any change to an action object reprocesses the whole document without
	 * rewiring anything.
	 */
	private static ICOSObjectListener listenActionDefinition = new ICOSObjectListener() {

		public void changed(COSObject object, Object key, Object oldValue, Object newValue) {
			ActionTools.documentProcessModules(PDDocument.createFromCos(object.getDoc()));
		}
	};

	private static ICOSObjectListener listenCatalog = new ICOSObjectListener() {

		public void changed(COSObject object, Object key, Object oldValue, Object newValue) {
			// A null key is handled like a change to the Names entry, so both the old and the new
			// value are rewired.
			if (key == null || COSCatalog.DK_Names.equals(key)) {
				if (oldValue instanceof COSObject) {
					removeNamesListeners(((COSObject) oldValue).asDictionary());
				}
				if (newValue instanceof COSObject) {
					addNamesListeners(((COSObject) newValue).asDictionary());
				}
				ActionTools.documentProcessModules(PDDocument.createFromCos(object.getDoc()));
			}
		}
	};

	private static ICOSObjectListener listenNames = new ICOSObjectListener() {

		public void changed(COSObject object, Object key, Object oldValue, Object newValue) {
			if (key == null || ActionTools.DK_JavaScript.equals(key)) {
				if (oldValue instanceof COSObject) {
					removeTreeListeners(CDSNameTreeNode.createFromCos(((COSObject) oldValue).asDictionary()));
				}
				if (newValue instanceof COSObject) {
					addTreeListeners(CDSNameTreeNode.createFromCos(((COSObject) newValue).asDictionary()));
				}
				ActionTools.documentProcessModules(PDDocument.createFromCos(object.getDoc()));
			}
		}
	};

	private static ICOSObjectListener listenTree = new ICOSObjectListener() {

		// Changes to the container slot are ignored; other slot changes rewire the affected value
		// and reprocess.
		public void changed(COSObject object, Object slot, Object oldValue, Object newValue) {
			if (slot != COSObject.SLOT_CONTAINER) {
				if (oldValue instanceof COSObject) {
					removeActionListeners((COSObject) oldValue);
				}
				if (newValue instanceof COSObject) {
					addActionListeners((COSObject) newValue);
				}
				ActionTools.documentProcessModules(PDDocument.createFromCos(object.getDoc()));
			}
		}
	};

	protected static void addActionListeners(COSObject node) {
		if (node == null) {
			return;
		}
		node.addObjectListener(listenActionDefinition);
	}

	protected static void addCatalogListeners(COSCatalog catalog) {
		catalog.cosGetObject().addObjectListener(listenCatalog);
		// The Names dictionary is optional; without it only the catalog listener is attached, and
		// a Names dictionary set later is picked up by listenCatalog.
		COSDictionary names = catalog.cosGetNames();
		if (names != null) {
			addNamesListeners(names);
		}
	}

	protected static void addNamesListeners(COSDictionary names) {
		if (names == null) {
			return;
		}
		names.addObjectListener(listenNames);
		COSDictionary jsNames = names.get(ActionTools.DK_JavaScript).asDictionary();
		// A null tree from createFromCos skips the tree step.
		CDSNameTreeNode jsTree = CDSNameTreeNode.createFromCos(jsNames);
		if (jsTree != null) {
			addTreeListeners(jsTree);
		}
	}

	protected static void addTreeListeners(CDSNameTreeNode treeNode) {
		if (treeNode == null) {
			return;
		}
		treeNode.cosGetObject().addObjectListener(listenTree);
		// Listens on the tree node itself for entry changes, and on each entry's value for changes
		// inside an action.
		Iterator iter = treeNode.iterator();
		while (iter.hasNext()) {
			CDSTreeEntry entry = (CDSTreeEntry) iter.next();
			addActionListeners(entry.getValue());
		}
	}

	public static void install(PDDocument doc) {
		COSCatalog catalog = doc.getCatalog();
		if (catalog == null) {
			return;
		}
		addCatalogListeners(catalog);
	}

	protected static void removeActionListeners(COSObject node) {
		if (node == null) {
			return;
		}
		node.removeObjectListener(listenActionDefinition);
	}

	protected static void removeCatalogListeners(COSCatalog catalog) {
		// Walks the same path as addCatalogListeners, removing listeners instead of adding them.
		catalog.cosGetObject().removeObjectListener(listenCatalog);
		COSDictionary names = catalog.cosGetNames();
		if (names != null) {
			removeNamesListeners(names);
		}
	}

	protected static void removeNamesListeners(COSDictionary names) {
		if (names == null) {
			return;
		}
		names.removeObjectListener(listenNames);
		COSDictionary jsNames = names.get(ActionTools.DK_JavaScript).asDictionary();
		CDSNameTreeNode jsTree = CDSNameTreeNode.createFromCos(jsNames);
		if (jsTree != null) {
			removeTreeListeners(jsTree);
		}
	}

	protected static void removeTreeListeners(CDSNameTreeNode treeNode) {
		if (treeNode == null) {
			return;
		}
		treeNode.cosGetObject().removeObjectListener(listenTree);
		Iterator iter = treeNode.iterator();
		while (iter.hasNext()) {
			CDSTreeEntry entry = (CDSTreeEntry) iter.next();
			removeActionListeners(entry.getValue());
		}
	}

	public static void uninstall(PDDocument doc) {
		COSCatalog catalog = doc.getCatalog();
		if (catalog == null) {
			return;
		}
		removeCatalogListeners(catalog);
	}

}
