package de.obvara.pdf.cds;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of a name tree (/Names pairs of a leaf, /Kids of an intermediate node). Iterating the
 * node gives the {@link CDSTreeEntry}s of all leaves below it in order.
 */
public class CDSNameTreeNode implements Iterable<CDSTreeEntry> {

	public static final COSName DK_Kids = COSName.constant("Kids"); //$NON-NLS-1$

	public static final COSName DK_Names = COSName.constant("Names"); //$NON-NLS-1$

	public static final COSName DK_Limits = COSName.constant("Limits"); //$NON-NLS-1$

	/**
	 * The node of a dictionary, or null for null.
	 */
	public static CDSNameTreeNode createFromCos(COSDictionary dict) {
		return dict == null ? null : new CDSNameTreeNode(dict);
	}

	private final COSDictionary dict;

	protected CDSNameTreeNode(COSDictionary dict) {
		this.dict = dict;
	}

	private static void collect(COSDictionary node, List<CDSTreeEntry> result, int depth) {
		// The depth limit of 64 ends the recursion in a cyclic or very deep tree.
		if (node == null || depth > 64) {
			return;
		}
		COSArray names = node.get(DK_Names).asArray();
		if (names != null) {
			// Entries are key/value pairs; a last key without value is skipped, so 5 elements give
			// 2 entries.
			for (int i = 0; i + 1 < names.size(); i += 2) {
				COSObject key = names.get(i);
				result.add(new CDSTreeEntry(key.asString() == null ? key.stringValue() : key.asString().stringValue(),
						names.get(i + 1)));
			}
		}
		// A node may have both /Names and /Kids; its own pairs come before those of its kids.
		// /Limits is not used, so the whole tree is walked.
		COSArray kids = node.get(DK_Kids).asArray();
		if (kids != null) {
			for (COSObject kid : kids) {
				collect(kid.asDictionary(), result, depth + 1);
			}
		}
	}

	public COSDictionary cosGetObject() {
		return dict;
	}

	/**
	 * The value for <code>name</code>, or null.
	 */
	public COSObject get(String name) {
		// Each call rebuilds the list of all entries and searches it in order, so the first of
		// duplicate keys wins. The name must not be null.
		for (CDSTreeEntry entry : getEntries()) {
			if (name.equals(entry.getKey())) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * All leaf entries below this node, in order.
	 */
	public List<CDSTreeEntry> getEntries() {
		List<CDSTreeEntry> result = new ArrayList<>();
		collect(dict, result, 0);
		return result;
	}

	@Override
	public Iterator<CDSTreeEntry> iterator() {
		// Iterates a fresh list: later tree changes are not seen, and remove changes only that
		// list.
		return getEntries().iterator();
	}
}
