package de.obvara.pdf.pd;


import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The action /JavaScript.
 */
public class PDActionJavaScript extends PDAction {

	public static final COSName CN_ActionType_JavaScript = COSName.constant("JavaScript"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new ActionMetaClass(PDActionJavaScript.class, PDActionJavaScript::new);

	protected PDActionJavaScript(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		// Written to /S when a JavaScript action is created from scratch.
		return CN_ActionType_JavaScript;
	}

	public static final COSName DK_JS = COSName.constant("JS"); //$NON-NLS-1$

	/**
	 * The script text of a /JS value (a text string or a stream); null for anything else.
	 */
	public static String decodeSource(COSObject source) {
		if (source == null || source.isNull()) {
			return null;
		}
		// A stream is tried first. Its filter-decoded bytes are read as a text string.
		if (source.asStream() != null) {
			byte[] bytes = source.asStream().getDecodedBytes();
			// Wrapping the bytes in a COSString gives them the same text decoding as a /JS string
			// value.
			return de.obvara.pdf.cos.COSString.create(bytes).stringValue();
		}
		if (source.asString() != null) {
			return source.stringValue();
		}
		return null;
	}

	/**
	 * The script, or null.
	 */
	public String getJavaScript() {
		return decodeSource(cosGetField(DK_JS));
	}

	/**
	 * Sets the script.
	 */
	public void setJavaScript(String script) {
		// The script is always written as a string, even when /JS was a stream before.
		setFieldString(DK_JS, script);
	}
}
