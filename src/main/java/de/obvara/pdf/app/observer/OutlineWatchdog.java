/*
 * Attaches listeners to the catalog and to every outline item reachable from its /Outlines
 * dictionary through /First and /Next links, for the document set with setDocument. Catalog
 * changes reach changedCatalog only for the /Outlines slot or no slot. A change on any other
 * watched object goes to changedOutline with that object.
 */
package de.obvara.pdf.app.observer;

import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the outline (bookmarks) of a document: the catalog entry and every outline item.
 */
public abstract class OutlineWatchdog extends CommonWatchdog {

	private static final COSName DK_First = COSName.constant("First"); //$NON-NLS-1$

	private static final COSName DK_Next = COSName.constant("Next"); //$NON-NLS-1$

	private COSDocument document;

	@Override
	protected void changed(COSObject object, Object slot, Object oldValue, Object newValue) {
		if (document != null && document.getCatalog() != null && object == document.getCatalog().cosGetObject()) {
			if (slot == null || COSCatalog.DK_Outlines.equals(slot)) {
				changedCatalog(object);
			}
			return;
		}
		changedOutline(object);
	}

	/**
	 * The outline entry of the catalog changed.
	 */
	protected abstract void changedCatalog(COSObject catalog);

	/**
	 * An outline item changed.
	 */
	protected abstract void changedOutline(COSObject item);

	@Override
	protected void collect(List<COSObject> objects) {
		if (document == null || document.getCatalog() == null) {
			return;
		}
		objects.add(document.getCatalog().cosGetObject());
		collectItems(document.getCatalog().cosGetField(COSCatalog.DK_Outlines).asDictionary(), objects,
				new IdentityHashMap<>());
	}

	private void collectItems(COSDictionary item, List<COSObject> objects, Map<Object, Object> seen) {
		// The identity map keyed by each item's base object stops the walk at an item already
		// visited, so a /First or /Next link back into the chain ends the loop.
		while (item != null && seen.put(item.cosGetBase(), Boolean.TRUE) == null) {
			objects.add(item);
			// Children are collected before the next sibling: item A with child A1, then sibling
			// B, gives A, A1, B.
			collectItems(item.get(DK_First).asDictionary(), objects, seen);
			item = item.get(DK_Next).asDictionary();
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
