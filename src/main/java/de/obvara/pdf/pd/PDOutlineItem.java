/*
 * Types one outline entry and reads or writes its /Title, /A action and /Dest destination, and
 * reads /Parent back as a root or an item. PDOutlineNode keeps the sibling and child links, and a
 * fresh item starts with an empty title.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An outline item: title, destination or action, parent and siblings.
 */
public class PDOutlineItem extends PDOutlineNode {

	public static final COSName DK_A = COSName.constant("A"); //$NON-NLS-1$

	public static final COSName DK_C = COSName.constant("C"); //$NON-NLS-1$

	public static final COSName DK_Dest = COSName.constant("Dest"); //$NON-NLS-1$

	public static final COSName DK_F = COSName.constant("F"); //$NON-NLS-1$

	public static final COSName DK_Next = COSName.constant("Next"); //$NON-NLS-1$

	public static final COSName DK_Parent = COSName.constant("Parent"); //$NON-NLS-1$

	public static final COSName DK_Prev = COSName.constant("Prev"); //$NON-NLS-1$

	public static final COSName DK_Title = COSName.constant("Title"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new OutlineMetaClass(PDOutlineItem.class, PDOutlineItem::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			// Any dictionary is accepted, without the /Title or /Parent test the shared dispatch
			// uses.
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDOutlineItem(COSObject object) {
		super(object);
	}

	/**
	 * The action (/A), or null.
	 */
	public PDAction getAction() {
		return (PDAction) PDAction.META.createFromCos(cosGetField(DK_A));
	}

	/**
	 * The destination (/Dest), or null.
	 */
	public PDDestination getDestination() {
		return (PDDestination) PDDestination.META.createFromCos(cosGetField(DK_Dest));
	}

	/**
	 * The parent node, or null.
	 */
	public PDOutlineNode getParent() {
		// PDOutlineNode.META picks PDOutlineItem or PDOutline from the parent's keys.
		return (PDOutlineNode) PDOutlineNode.META.createFromCos(cosGetField(DK_Parent));
	}

	/**
	 * The title, empty when missing.
	 */
	public String getTitle() {
		// A missing /Title gives the empty string.
		return getFieldString(DK_Title, ""); //$NON-NLS-1$
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// Writing /Title at once gives the new dictionary the key OutlineMetaClass checks, so it
		// is typed as an item rather than the root.
		setTitle(""); //$NON-NLS-1$
	}

	public void setAction(PDAction action) {
		cosSetField(DK_A, action == null ? null : action.cosGetObject());
	}

	public void setDestination(PDDestination destination) {
		cosSetField(DK_Dest, destination == null ? null : destination.cosGetObject());
	}

	public void setTitle(String title) {
		setFieldString(DK_Title, title);
	}

	@Override
	public String toString() {
		// Shows the title, so an untitled item prints as empty.
		return getTitle();
	}
}
