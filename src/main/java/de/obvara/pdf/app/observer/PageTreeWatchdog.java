/*
 * Attaches to the catalog, to each page tree node that has a /Kids array, and to that array, for
 * the document set with setDocument. Leaf pages themselves are not watched, so changes of their
 * content don't come through. Only changes of /Kids, /Pages or /Count, of a kids array, or with no
 * slot reach changedPageTree.
 */
package de.obvara.pdf.app.observer;

import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

import java.util.List;

/**
 * Watches the page tree of a document (catalog, tree nodes, their kids arrays) for pages added,
 * removed or moved.
 */
public abstract class PageTreeWatchdog extends CommonWatchdog {

	private static final COSName DK_Kids = COSName.constant("Kids"); //$NON-NLS-1$

	private COSDocument document;

	@Override
	protected void changed(COSObject object, Object slot, Object oldValue, Object newValue) {
		// Any change of a watched kids array counts, whatever its slot.
		if (slot == null || DK_Kids.equals(slot) || COSCatalog.DK_Pages.equals(slot) || object.asArray() != null
				|| COSName.constant("Count").equals(slot)) { //$NON-NLS-1$
			changedPageTree(object);
		}
	}

	/**
	 * The page tree changed at <code>dictionary</code>.
	 */
	protected abstract void changedPageTree(COSObject dictionary);

	@Override
	protected void collect(List<COSObject> objects) {
		if (document == null || document.getCatalog() == null) {
			return;
		}
		COSCatalog catalog = document.getCatalog();
		objects.add(catalog.cosGetObject());
		collectNode(catalog.cosGetField(COSCatalog.DK_Pages).asDictionary(), objects, 0);
	}

	private void collectNode(COSDictionary node, List<COSObject> objects, int depth) {
		// A node without a /Kids array, such as a page leaf, ends the walk; nesting deeper than 64
		// levels is also cut off.
		if (node == null || depth > 64 || node.get(DK_Kids).asArray() == null) {
			return;
		}
		objects.add(node);
		objects.add(node.get(DK_Kids));
		for (COSObject kid : node.get(DK_Kids).asArray()) {
			collectNode(kid.asDictionary(), objects, depth + 1);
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
