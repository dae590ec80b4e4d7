/*
 * Wraps a /URI action dictionary, giving get and set access to the /URI target text; META builds
 * instances through ActionMetaClass, and cosGetExpectedActionType names the /S value the base
 * PDAction expects.
 */
package de.obvara.pdf.pd;


import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The action /URI.
 */
public class PDActionURI extends PDAction {

	public static final COSName CN_ActionType_URI = COSName.constant("URI"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new ActionMetaClass(PDActionURI.class, PDActionURI::new);

	protected PDActionURI(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		return CN_ActionType_URI;
	}

	public static final COSName DK_URI = COSName.constant("URI"); //$NON-NLS-1$

	public static final COSName DK_IsMap = COSName.constant("IsMap"); //$NON-NLS-1$

	/**
	 * The URI (/URI), or null.
	 */
	public String getURI() {
		// Returns null when /URI is absent.
		return getFieldString(DK_URI, null);
	}

	/**
	 * Sets the URI (written as ASCII string).
	 */
	public void setURI(String uri) {
		// Encoding as US-ASCII makes String.getBytes replace each character outside ASCII with
		// '?', so "café" is stored as "caf?"; null removes the entry.
		cosSetField(DK_URI, uri == null ? null : de.obvara.pdf.cos.COSString.create(
				uri.getBytes(java.nio.charset.StandardCharsets.US_ASCII)));
	}
}
