package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A node of the page tree: a page or an intermediate node with kids.
 */
public abstract class PDPageNode extends PDObject {

	public static final COSName DK_Parent = COSName.constant("Parent"); //$NON-NLS-1$

	public static final COSName DK_MediaBox = COSName.constant("MediaBox"); //$NON-NLS-1$

	public static final COSName DK_CropBox = COSName.constant("CropBox"); //$NON-NLS-1$

	public static final COSName DK_Resources = COSName.constant("Resources"); //$NON-NLS-1$

	public static final COSName DK_Rotate = COSName.constant("Rotate"); //$NON-NLS-1$

	/**
	 * The meta class choosing page or tree node from /Type (or /Kids).
	 */
	public static class PageNodeMetaClass extends COSBasedObject.MetaClass<COSBasedObject> {
		protected PageNodeMetaClass(Class<?> instanceClass, java.util.function.Function<COSObject, ? extends COSBasedObject> constructor) {
			super(instanceClass, constructor);
		}

		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			if (object.asDictionary() == null) {
				return null;
			}
			if (isType(object, DK_Type, PDPageTree.CN_Type_Pages)
					|| (!isType(object, DK_Type, PDPage.CN_Type_Page)
							&& object.asDictionary().containsKey(PDPageTree.DK_Kids))) {
				return PDPageTree.META;
			}
			return PDPage.META;
		}
	}

	/**
	 * Its doDetermineClass always hands over to the page or tree meta class, and those supply the
	 * constructors.
	 */
	public static final COSBasedObject.MetaClass META = new PageNodeMetaClass(PDPageNode.class, null);

	protected PDPageNode(COSObject object) {
		super(object);
	}

	/**
	 * The number of pages below (1 for a page).
	 */
	public abstract int getCount();

	/**
	 * The first page of this subtree, or null.
	 */
	public abstract PDPage getFirstPage();

	/**
	 * The last page of this subtree, or null.
	 */
	public abstract PDPage getLastPage();

	/**
	 * An attribute of this node or, when missing, of the nearest ancestor that has it.
	 */
	public COSObject getInheritedField(COSName name) {
		// When the entry is missing here, the lookup repeats at each ancestor up to the root. The
		// null object comes back when none of them has it.
		COSObject result = cosGetField(name);
		if (result.isNull() && getParent() != null) {
			return getParent().getInheritedField(name);
		}
		return result;
	}

	/**
	 * The zero based index of the first page of this node in the document.
	 */
	public int getNodeIndex() {
		PDPageTree parent = getParent();
		if (parent == null) {
			return 0;
		}
		// The index is the parent's own index plus the counts of the kids before this one. With
		// kids of 3 and 2 pages, the second kid starts at the parent's index + 3. Returns -1 when
		// this node is not among the parent's kids.
		int index = parent.getNodeIndex();
		for (PDPageNode kid : parent.getKids()) {
			if (kid.equals(this)) {
				return index;
			}
			index += kid.getCount();
		}
		return -1;
	}

	/**
	 * The parent node, or null for the root.
	 */
	public PDPageTree getParent() {
		return (PDPageTree) PDPageTree.META.createFromCos(cosGetField(DK_Parent));
	}

	/**
	 * Whether this is a page.
	 */
	public abstract boolean isPage();

	/**
	 * Sets the parent.
	 */
	protected void setParent(PDPageTree parent) {
		cosSetField(DK_Parent, parent == null ? null : parent.cosGetObject());
	}
}
