package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An intermediate node of the page tree (/Type /Pages) with its kids and page count.
 */
public class PDPageTree extends PDPageNode {

	public static final COSName CN_Type_Pages = COSName.constant("Pages"); //$NON-NLS-1$

	public static final COSName DK_Kids = COSName.constant("Kids"); //$NON-NLS-1$

	public static final COSName DK_Count = COSName.constant("Count"); //$NON-NLS-1$

	/**
	 * Takes any dictionary as a tree node, skipping the /Type and /Kids choice.
	 */
	public static final COSBasedObject.MetaClass META = new PageNodeMetaClass(PDPageTree.class, PDPageTree::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDPageTree(COSObject object) {
		super(object);
	}

	/**
	 * Appends a node.
	 */
	public void addNode(PDPageNode node) {
		addNode(getKidsArray().size(), node);
	}

	/**
	 * Inserts a node at an index of the kids.
	 */
	public void addNode(int index, PDPageNode node) {
		// The node is made indirect in this tree's document, when there is one, and given /Parent
		// before it enters /Kids.
		COSDocument doc = cosGetDoc();
		if (doc != null) {
			doc.makeIndirect(node.cosGetObject());
		}
		node.setParent(this);
		COSArray kids = getKidsArray();
		// The index is clamped to the kids: -3 becomes 0, and 9 with 4 kids becomes 4.
		kids.add(Math.max(0, Math.min(index, kids.size())), node.cosGetObject());
		// Recounts this node and every ancestor after the insert.
		updateCount(node.getCount());
	}

	/**
	 * Inserts a node after another kid (at the end when that is no kid).
	 */
	public void addNodeAfter(PDPageNode node, PDPageNode after) {
		// A null node, or one that is no kid, makes this append at the end.
		int index = indexOf(after);
		addNode(index < 0 ? getKidsArray().size() : index + 1, node);
	}

	/**
	 * Inserts a node before another kid (at the start when that is no kid).
	 */
	public void addNodeBefore(PDPageNode node, PDPageNode before) {
		int index = indexOf(before);
		addNode(index < 0 ? 0 : index, node);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Pages;
	}

	@Override
	public int getCount() {
		// A numeric /Count wins even when it is stale. Only without it are the kids summed,
		// recursively.
		COSObject count = cosGetField(DK_Count);
		if (count.asNumber() != null) {
			return count.asNumber().intValue();
		}
		int result = 0;
		for (PDPageNode kid : getKids()) {
			result += kid.getCount();
		}
		return result;
	}

	@Override
	public PDPage getFirstPage() {
		// Empty subtrees give null and are skipped.
		for (PDPageNode kid : getKids()) {
			PDPage page = kid.getFirstPage();
			if (page != null) {
				return page;
			}
		}
		return null;
	}

	/**
	 * The kids (pages and nodes).
	 */
	public List<PDPageNode> getKids() {
		List<PDPageNode> result = new ArrayList<>();
		// A fresh list is built on each call. Entries the page node meta class rejects are left
		// out.
		COSArray kids = cosGetField(DK_Kids).asArray();
		if (kids != null) {
			for (COSObject kid : kids) {
				PDPageNode node = (PDPageNode) PDPageNode.META.createFromCos(kid);
				if (node != null) {
					result.add(node);
				}
			}
		}
		return result;
	}

	private COSArray getKidsArray() {
		// An empty /Kids is created on demand, so insertion works on a tree that had none.
		COSArray kids = cosGetField(DK_Kids).asArray();
		if (kids == null) {
			kids = COSArray.create();
			cosSetField(DK_Kids, kids);
		}
		return kids;
	}

	/**
	 * The last annotation of the last page below this node that has annotations, or null.
	 */
	public PDAnnotation getLastAnnotation() {
		for (PDPage page = getLastPage(); page != null; page = page.getPreviousPage()) {
			java.util.List<PDAnnotation> annotations = page.getAnnotations();
			if (!annotations.isEmpty()) {
				return annotations.get(annotations.size() - 1);
			}
		}
		return null;
	}

	@Override
	public PDPage getLastPage() {
		List<PDPageNode> kids = getKids();
		for (int i = kids.size() - 1; i >= 0; i--) {
			PDPage page = kids.get(i).getLastPage();
			if (page != null) {
				return page;
			}
		}
		return null;
	}

	/**
	 * The page at a zero based index below this node, or null.
	 */
	public PDPage getPageAt(int index) {
		if (index < 0) {
			return null;
		}
		for (PDPageNode kid : getKids()) {
			int count = kid.getCount();
			// Descend into the kid holding the index, lowering the index by the pages of the kids
			// passed. With kids of 3 and 2 pages, index 4 goes to the second kid as index 1. This
			// relies on every /Count being right; an index past the end gives null.
			if (index < count) {
				if (kid.isPage()) {
					return (PDPage) kid;
				}
				return ((PDPageTree) kid).getPageAt(index);
			}
			index -= count;
		}
		return null;
	}

	/**
	 * The index of a kid, or -1.
	 */
	public int indexOf(PDPageNode node) {
		if (node == null) {
			return -1;
		}
		List<PDPageNode> kids = getKids();
		for (int i = 0; i < kids.size(); i++) {
			// Kids are compared with equals; a null node already gave -1 above.
			if (kids.get(i).equals(node)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// A new tree starts with an empty /Kids and /Count 0, so getCount reads 0 without summing.
		cosSetField(DK_Kids, COSArray.create());
		cosSetField(DK_Count, COSInteger.create(0));
	}

	@Override
	public boolean isPage() {
		return false;
	}

	/**
	 * The page following a kid below this node, looking into later kids and then up the tree.
	 */
	PDPage getNextPage(PDPageNode kid) {
		List<PDPageNode> kids = getKids();
		int index = indexOf(kid);
		// Search the later siblings' first pages, skipping empty subtrees. Then repeat the search
		// one level up with this node as the kid. Past the root the result is null.
		for (int i = index + 1; i < kids.size(); i++) {
			PDPage page = kids.get(i).getFirstPage();
			if (page != null) {
				return page;
			}
		}
		return getParent() == null ? null : getParent().getNextPage(this);
	}

	/**
	 * The page preceding a kid below this node, looking into earlier kids and then up the tree.
	 */
	PDPage getPreviousPage(PDPageNode kid) {
		List<PDPageNode> kids = getKids();
		int index = indexOf(kid);
		// This mirrors getNextPage: earlier siblings' last pages, then one level up.
		for (int i = index - 1; i >= 0; i--) {
			PDPage page = kids.get(i).getLastPage();
			if (page != null) {
				return page;
			}
		}
		return getParent() == null ? null : getParent().getPreviousPage(this);
	}

	/**
	 * Removes a kid; returns whether it was one.
	 */
	public boolean removeNode(PDPageNode node) {
		int index = indexOf(node);
		if (index < 0) {
			return false;
		}
		// The node leaves /Kids and loses /Parent before the ancestors are recounted, so the
		// recount no longer includes it.
		getKidsArray().remove(index);
		node.cosRemoveField(DK_Parent);
		updateCount(-node.getCount());
		return true;
	}

	private void updateCount(int delta) {
		// /Count is rebuilt from the kids' counts rather than adjusted. Each ancestor then does
		// the same, up to the root.
		int count = 0;
		for (PDPageNode kid : getKids()) {
			count += kid.getCount();
		}
		cosSetField(DK_Count, COSInteger.create(count));
		if (getParent() != null) {
			getParent().updateCount(delta);
		}
	}
}
