/*
 * Keeps an outline node's children as a doubly linked list: the node's /First and /Last point at
 * the two ends, and each item carries /Prev, /Next and /Parent. addItem and removeItem relink
 * these entries and then refresh /Count, which counts the direct children found by getChildren.
 * OutlineMetaClass types a dictionary as the root or an item.
 */
package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A node of the outline: the outline root or an item. Children are linked by /First, /Last,
 * /Next and /Prev.
 */
public abstract class PDOutlineNode extends PDObject {

	public static final COSName DK_First = COSName.constant("First"); //$NON-NLS-1$

	public static final COSName DK_Last = COSName.constant("Last"); //$NON-NLS-1$

	public static final COSName DK_Count = COSName.constant("Count"); //$NON-NLS-1$

	/**
	 * The meta class choosing root or item.
	 */
	public static class OutlineMetaClass extends COSBasedObject.MetaClass<COSBasedObject> {
		public OutlineMetaClass(Class<?> instanceClass,
				java.util.function.Function<COSObject, ? extends COSBasedObject> constructor) {
			super(instanceClass, constructor);
		}

		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			// Non-dictionaries give null. A dictionary with /Title or /Parent is an item; any
			// other, for example one holding only /First and /Count, is the root.
			COSDictionary dict = object.asDictionary();
			if (dict == null) {
				return null;
			}
			if (dict.containsKey(PDOutlineItem.DK_Title) || dict.containsKey(PDOutlineItem.DK_Parent)) {
				return PDOutlineItem.META;
			}
			return PDOutline.META;
		}
	}

	/**
	 * No constructor: this META only dispatches to the two concrete META objects.
	 */
	public static final COSBasedObject.MetaClass META = new OutlineMetaClass(PDOutlineNode.class, null);

	protected PDOutlineNode(COSObject object) {
		super(object);
	}

	/**
	 * Appends an item as last child.
	 */
	public void addItem(PDOutlineItem item) {
		COSDocument doc = cosGetDoc();
		if (doc != null) {
			// The item is made indirect before any link to it is stored.
			doc.makeIndirect(item.cosGetObject());
		}
		COSObject last = cosGetField(DK_Last);
		item.cosSetField(PDOutlineItem.DK_Parent, cosGetObject());
		// Clearing /Next makes the appended item end the chain even if it was linked elsewhere
		// before.
		item.cosRemoveField(PDOutlineItem.DK_Next);
		// No dictionary at /Last means there are no children, so the item also becomes /First and
		// has no /Prev.
		if (last.asDictionary() == null) {
			item.cosRemoveField(PDOutlineItem.DK_Prev);
			cosSetField(DK_First, item.cosGetObject());
		} else {
			last.asDictionary().put(PDOutlineItem.DK_Next, item.cosGetObject());
			item.cosSetField(PDOutlineItem.DK_Prev, last);
		}
		cosSetField(DK_Last, item.cosGetObject());
		updateCount();
	}

	/**
	 * The child items in order.
	 */
	public List<PDOutlineItem> getChildren() {
		List<PDOutlineItem> result = new ArrayList<>();
		Map<Object, Boolean> seen = new IdentityHashMap<>();
		COSObject current = cosGetField(DK_First);
		// Follows /First, then /Next. The identity map on each base object stops the walk on a
		// revisit, so a cycle A to B to A yields [A, B].
		while (current.asDictionary() != null && seen.put(current.cosGetBase(), Boolean.TRUE) == null) {
			PDOutlineItem item = (PDOutlineItem) PDOutlineItem.META.createFromCos(current);
			if (item != null) {
				result.add(item);
			}
			current = current.asDictionary().get(PDOutlineItem.DK_Next);
		}
		return result;
	}

	/**
	 * Removes a child item; returns whether it was one.
	 */
	public boolean removeItem(PDOutlineItem item) {
		// Only items reached by getChildren are unlinked, so an item of another node is left
		// untouched.
		if (!getChildren().contains(item)) {
			return false;
		}
		COSObject prev = item.cosGetField(PDOutlineItem.DK_Prev);
		COSObject next = item.cosGetField(PDOutlineItem.DK_Next);
		if (prev.asDictionary() != null) {
			// The predecessor, or /First when there is none, skips to the successor; a missing
			// successor stores null.
			prev.asDictionary().put(PDOutlineItem.DK_Next, next.asDictionary() == null ? null : next);
		} else {
			cosSetField(DK_First, next.asDictionary() == null ? null : next);
		}
		if (next.asDictionary() != null) {
			next.asDictionary().put(PDOutlineItem.DK_Prev, prev.asDictionary() == null ? null : prev);
		} else {
			cosSetField(DK_Last, prev.asDictionary() == null ? null : prev);
		}
		item.cosRemoveField(PDOutlineItem.DK_Prev);
		item.cosRemoveField(PDOutlineItem.DK_Next);
		item.cosRemoveField(PDOutlineItem.DK_Parent);
		updateCount();
		return true;
	}

	/**
	 * Sets /Count to the number of children (open items).
	 */
	protected void updateCount() {
		int count = getChildren().size();
		// With no children /Count is removed rather than set to 0; three children give /Count 3.
		if (count == 0) {
			cosRemoveField(DK_Count);
		} else {
			cosSetField(DK_Count, COSInteger.create(count));
		}
	}
}
