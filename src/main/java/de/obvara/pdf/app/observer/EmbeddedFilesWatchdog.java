/*
 * Keeps listeners on the catalog, its /Names dictionary and every node of the embedded files name
 * tree of the document set with setDocument. A catalog change is reported only when it concerns
 * /Names or names no slot, and then to both callbacks. A change on any other watched object counts
 * as a change of the embedded files. Setting another document while started attaches to the new
 * structure at once.
 */
package de.obvara.pdf.app.observer;

import de.obvara.pdf.app.files.EmbeddedFiles;
import de.obvara.pdf.cds.CDSNameTreeNode;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSObject;

import java.util.List;

/**
 * Watches the embedded files of a document: the catalog's /Names, the /EmbeddedFiles name tree
 * and its nodes.
 */
public abstract class EmbeddedFilesWatchdog extends CommonWatchdog {

	private COSDocument document;

	@Override
	protected void changed(COSObject object, Object slot, Object oldValue, Object newValue) {
		// Compared by identity with the catalog's COS object; other catalog entries, such as
		// /Pages, are ignored.
		if (document != null && document.getCatalog() != null && object == document.getCatalog().cosGetObject()) {
			if (slot == null || COSCatalog.DK_Names.equals(slot)) {
				changedCatalog(object);
				changedEmbeddedFiles();
			}
			return;
		}
		changedEmbeddedFiles();
	}

	/**
	 * The catalog's /Names entry changed.
	 */
	protected abstract void changedCatalog(COSObject catalog);

	/**
	 * The embedded files changed.
	 */
	protected abstract void changedEmbeddedFiles();

	@Override
	protected void collect(List<COSObject> objects) {
		if (document == null || document.getCatalog() == null) {
			return;
		}
		COSCatalog catalog = document.getCatalog();
		objects.add(catalog.cosGetObject());
		COSDictionary names = catalog.cosGetNames();
		if (names == null) {
			return;
		}
		objects.add(names);
		collectNode(names.get(EmbeddedFiles.DK_EmbeddedFiles).asDictionary(), objects, 0);
	}

	private void collectNode(COSDictionary node, List<COSObject> objects, int depth) {
		// Nodes nested more than 64 levels deep are not collected, which bounds the recursion even
		// when kids refer back to a parent.
		if (node == null || depth > 64) {
			return;
		}
		objects.add(node);
		// The /Names and /Kids values are added even when absent, since attach in CommonWatchdog
		// skips null objects.
		objects.add(node.get(CDSNameTreeNode.DK_Names));
		COSObject kids = node.get(CDSNameTreeNode.DK_Kids);
		objects.add(kids);
		if (kids.asArray() != null) {
			for (COSObject kid : kids.asArray()) {
				collectNode(kid.asDictionary(), objects, depth + 1);
			}
		}
	}

	public COSDocument getDocument() {
		return document;
	}

	public void setDocument(COSDocument document) {
		this.document = document;
		if (isStarted()) {
			reattach();
		}
	}
}
