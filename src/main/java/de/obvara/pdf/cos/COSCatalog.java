package de.obvara.pdf.cos;

/**
 * The document catalog.
 */
public class COSCatalog extends COSBasedObject {

	/**
	 * Keys of the catalog dictionary; CN_Type_Catalog is the value of its /Type entry.
	 */
	public static final COSName DK_AcroForm = COSName.constant("AcroForm"); //$NON-NLS-1$

	public static final COSName DK_Collection = COSName.constant("Collection"); //$NON-NLS-1$

	public static final COSName DK_Dests = COSName.constant("Dests"); //$NON-NLS-1$

	public static final COSName DK_Metadata = COSName.constant("Metadata"); //$NON-NLS-1$

	public static final COSName DK_Names = COSName.constant("Names"); //$NON-NLS-1$

	public static final COSName DK_OpenAction = COSName.constant("OpenAction"); //$NON-NLS-1$

	public static final COSName DK_Outlines = COSName.constant("Outlines"); //$NON-NLS-1$

	public static final COSName DK_PageMode = COSName.constant("PageMode"); //$NON-NLS-1$

	public static final COSName DK_Pages = COSName.constant("Pages"); //$NON-NLS-1$

	public static final COSName DK_URI = COSName.constant("URI"); //$NON-NLS-1$

	public static final COSName DK_AA = COSName.constant("AA"); //$NON-NLS-1$

	public static final COSName DK_Perms = COSName.constant("Perms"); //$NON-NLS-1$

	public static final COSName CN_Type_Catalog = COSName.constant("Catalog"); //$NON-NLS-1$

	/**
	 * This meta class keeps the default doDetermineClass, so every catalog object becomes a
	 * COSCatalog.
	 */
	public static final MetaClass META = new MetaClass<COSCatalog>(COSCatalog.class, COSCatalog::new);

	protected COSCatalog(COSObject object) {
		super(object);
	}

	/**
	 * The /Dests dictionary (named destinations by name), or null.
	 */
	public COSDictionary cosGetDests() {
		return cosGetField(DK_Dests).asDictionary();
	}

	/**
	 * The /Names dictionary, or null.
	 */
	public COSDictionary cosGetNames() {
		return cosGetField(DK_Names).asDictionary();
	}

	/**
	 * The page mode name; "UseNone" (the PDF default) when the catalog has none.
	 */
	public String getPageMode() {
		COSName mode = cosGetField(DK_PageMode).asName();
		// A missing entry, or one that is not a name, reads as "UseNone".
		return mode == null ? "UseNone" : mode.stringValue(); //$NON-NLS-1$
	}

	/**
	 * Sets the page mode (null removes it).
	 */
	public void setPageMode(String mode) {
		// After a null mode has removed the entry, getPageMode gives "UseNone".
		setFieldName(DK_PageMode, mode);
	}
}
