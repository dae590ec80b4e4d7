package de.obvara.pdf.cos;

/**
 * The document trailer.
 */
public class COSTrailer extends COSBasedObject {

	/**
	 * Keys of the trailer dictionary, named as the PDF trailer entries.
	 */
	public static final COSName DK_Encrypt = COSName.constant("Encrypt"); //$NON-NLS-1$

	public static final COSName DK_ID = COSName.constant("ID"); //$NON-NLS-1$

	public static final COSName DK_Info = COSName.constant("Info"); //$NON-NLS-1$

	public static final COSName DK_Prev = COSName.constant("Prev"); //$NON-NLS-1$

	public static final COSName DK_Root = COSName.constant("Root"); //$NON-NLS-1$

	public static final COSName DK_Size = COSName.constant("Size"); //$NON-NLS-1$

	/**
	 * Wraps a COS object as a trailer through the protected constructor, which is why that
	 * constructor is not public.
	 */
	public static final MetaClass META = new MetaClass<COSTrailer>(COSTrailer.class, COSTrailer::new);

	protected COSTrailer(COSObject object) {
		super(object);
	}

	/**
	 * The encryption dictionary, or null.
	 */
	public COSDictionary cosGetEncryption() {
		// Reads the entry through cosGetField; callers must check the result for null before use.
		return cosGetField(DK_Encrypt).asDictionary();
	}

	/**
	 * The file identifier array, or null.
	 */
	public COSArray cosGetID() {
		return cosGetField(DK_ID).asArray();
	}

	/**
	 * The document information dictionary, or null.
	 */
	public COSDictionary cosGetInfo() {
		return cosGetField(DK_Info).asDictionary();
	}
}
