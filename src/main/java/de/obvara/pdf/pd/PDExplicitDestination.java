package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * An explicit destination: [page mode parameters...]. The page is a page dictionary, or a page
 * number in a destination of another file.
 */
public class PDExplicitDestination extends PDDestination {

	public static final COSName CN_DISPLAY_MODE_XYZ = COSName.constant("XYZ"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_Fit = COSName.constant("Fit"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_FitH = COSName.constant("FitH"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_FitV = COSName.constant("FitV"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_FitR = COSName.constant("FitR"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_FitB = COSName.constant("FitB"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_FitBH = COSName.constant("FitBH"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_FitBV = COSName.constant("FitBV"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new DestinationMetaClass(PDExplicitDestination.class,
			PDExplicitDestination::new) {
		@Override
		protected COSObject doCreateCOSObject() {
			// A new destination is [null /Fit]. It has no page yet, and Fit takes no parameters,
			// so two entries are enough.
			COSArray array = COSArray.create();
			array.add(COSNull.NULL);
			// The shared constant is copied rather than placed into the array itself.
			array.add(CN_DISPLAY_MODE_Fit.copyShallow());
			return array;
		}

		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			// Any array is taken as an explicit destination. Every other kind of object gives null
			// here.
			return object.asArray() == null ? null : this;
		}
	};

	protected PDExplicitDestination(COSObject object) {
		super(object);
	}

	@Override
	public de.obvara.pdf.cos.COSDictionary cosGetDict() {
		return null;
	}

	/**
	 * The display mode, or null.
	 */
	public COSName getDisplayMode() {
		return cosGetArray().get(1).asName();
	}

	/**
	 * The page in the document (a page dictionary, or a zero based page number), or null.
	 */
	public PDPage getPage(PDDocument doc) {
		COSObject page = cosGetArray().get(0);
		// A page dictionary is wrapped directly and needs no document.
		if (page.asDictionary() != null) {
			return (PDPage) PDPage.META.createFromCos(page);
		}
		COSNumber number = page.asNumber();
		// A number can only be turned into a page through the document's page tree.
		if (number != null && doc != null) {
			return doc.getPageTree().getPageAt(number.intValue());
		}
		return null;
	}

	/**
	 * The zero based page number of a destination in another file, or -1.
	 */
	public int getPageIndex() {
		COSNumber number = cosGetArray().get(0).asNumber();
		return number == null ? -1 : number.intValue();
	}

	/**
	 * The parameters after the display mode (null entries as 0).
	 */
	public float[] getParameters() {
		COSArray array = cosGetArray();
		// Entries 0 and 1 are the page and the mode, so parameters start at 2. For example, [page
		// /XYZ 10 20 null] gives {10, 20, 0}. Max keeps an array that is too short from giving a
		// negative length.
		int count = Math.max(0, array.size() - 2);
		float[] result = new float[count];
		for (int i = 0; i < count; i++) {
			COSNumber number = array.get(i + 2).asNumber();
			result[i] = number == null ? 0 : number.floatValue();
		}
		return result;
	}

	@Override
	public PDExplicitDestination getResolvedDestination(PDDocument doc) {
		// This destination is already explicit, so doc is not used.
		return this;
	}

	/**
	 * Sets the display mode.
	 */
	public void setDisplayMode(COSName mode) {
		COSArray array = cosGetArray();
		// Pads with null so that index 1 exists before set. On an empty array this also leaves a
		// null page.
		while (array.size() < 2) {
			array.add(COSNull.NULL);
		}
		array.set(1, mode);
	}

	/**
	 * Sets the page.
	 */
	public void setPage(PDPage page) {
		COSArray array = cosGetArray();
		// Only the page slot is ensured here; no mode is added.
		if (array.size() == 0) {
			array.add(COSNull.NULL);
		}
		array.set(0, page == null ? COSNull.NULL : page.cosGetObject());
	}

	/**
	 * Sets the parameters after the display mode.
	 */
	public void setParameters(double[] parameters) {
		COSArray array = cosGetArray();
		// Old parameters are dropped, but page and mode are kept. Then the new values are
		// appended, narrowed to float. parameters must not be null.
		while (array.size() > 2) {
			array.remove(array.size() - 1);
		}
		while (array.size() < 2) {
			array.add(COSNull.NULL);
		}
		for (double parameter : parameters) {
			array.add(COSFixed.create((float) parameter));
		}
	}
}
