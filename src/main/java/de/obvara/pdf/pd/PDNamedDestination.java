/*
 * Represents a destination given by a bare name or string and resolves it to an explicit
 * destination. A name is looked up first in the catalog's /Dests dictionary. If that yields
 * nothing, or the object is a string, lookupNameTree searches the name tree under /Names /Dests. A
 * dictionary found either way is replaced by its /D entry before PDExplicitDestination.META types
 * the result.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSObject;

/**
 * A named destination: a name (looked up in the catalog's /Dests) or a string (looked up in the
 * /Dests name tree of /Names).
 */
public class PDNamedDestination extends PDDestination {

	public static final COSName DK_Names = COSName.constant("Names"); //$NON-NLS-1$

	public static final COSName DK_Kids = COSName.constant("Kids"); //$NON-NLS-1$

	public static final COSName DK_Limits = COSName.constant("Limits"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new DestinationMetaClass(PDNamedDestination.class,
			PDNamedDestination::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asName() != null || object.asString() != null ? this : null;
		}
	};

	/**
	 * The value for a key in a name tree, or the null object.
	 */
	static COSObject lookupNameTree(COSDictionary node, String key, int depth) {
		// The depth cap of 64 ends the recursion on cyclic or very deep /Kids.
		if (node == null || depth > 64) {
			return COSNull.NULL;
		}
		COSArray names = node.get(DK_Names).asArray();
		if (names != null) {
			// /Names holds key/value pairs; stepping by two and requiring i + 1 in range skips a
			// trailing unpaired key. Example: [(a) x (b) y] with key b returns y.
			for (int i = 0; i + 1 < names.size(); i += 2) {
				if (key.equals(names.get(i).stringValue())) {
					return names.get(i + 1);
				}
			}
		}
		COSArray kids = node.get(DK_Kids).asArray();
		if (kids != null) {
			for (COSObject kid : kids) {
				// Kids are searched depth first in order, and the first non-null hit wins.
				COSObject result = lookupNameTree(kid.asDictionary(), key, depth + 1);
				if (!result.isNull()) {
					return result;
				}
			}
		}
		return COSNull.NULL;
	}

	protected PDNamedDestination(COSObject object) {
		super(object);
	}

	@Override
	public COSDictionary cosGetDict() {
		// Null because the object is a name or string, not a dictionary, which also keeps setup
		// from scratch from writing /Type or /Subtype.
		return null;
	}

	/**
	 * The name.
	 */
	public String getName() {
		return cosGetObject().stringValue();
	}

	@Override
	public PDExplicitDestination getResolvedDestination(PDDocument doc) {
		if (doc == null) {
			return null;
		}
		COSCatalog catalog = doc.getCatalog();
		COSObject target = COSNull.NULL;
		if (cosGetObject().asName() != null) {
			COSDictionary dests = catalog.cosGetField(COSCatalog.DK_Dests).asDictionary();
			if (dests != null) {
				target = dests.get(cosGetObject().asName());
			}
		}
		if (target.isNull()) {
			COSDictionary names = catalog.cosGetNames();
			if (names != null) {
				target = lookupNameTree(names.get(COSCatalog.DK_Dests).asDictionary(), getName(), 0);
			}
		}
		if (target.asDictionary() != null) {
			target = target.asDictionary().get(DK_D);
		}
		return (PDExplicitDestination) PDExplicitDestination.META.createFromCos(target);
	}
}
