package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * An embedded file stream: the file bytes, its mime type (/Subtype) and parameters.
 */
public class PDEmbeddedFile extends PDObject {

	public static final COSName CN_Type_EmbeddedFile = COSName.constant("EmbeddedFile"); //$NON-NLS-1$

	public static final COSName DK_Params = COSName.constant("Params"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDEmbeddedFile>(PDEmbeddedFile.class,
			PDEmbeddedFile::new) {
		@Override
		protected COSObject doCreateCOSObject() {
			// New instances are streams; only streams are accepted when reading.
			return COSStream.create();
		}

		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asStream() == null ? null : this;
		}
	};

	protected PDEmbeddedFile(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		// The expected /Type is EmbeddedFile.
		return CN_Type_EmbeddedFile;
	}

	/**
	 * The file bytes.
	 */
	public byte[] getBytes() {
		// The bytes come with the stream filters already applied.
		return cosGetStream().getDecodedBytes();
	}

	/**
	 * The parameters, or null.
	 */
	public PDEmbeddedFileParams getParams() {
		return (PDEmbeddedFileParams) PDEmbeddedFileParams.META.createFromCos(cosGetField(DK_Params));
	}

	/**
	 * The mime type (/Subtype), or null.
	 */
	public String getSubtype() {
		COSName subtype = cosGetSubtype();
		// The mime type is kept as a name, e.g. text/plain, and returned as its string value.
		return subtype == null ? null : subtype.stringValue();
	}

	/**
	 * Sets the file bytes.
	 */
	public void setBytes(byte[] bytes) {
		// Takes plain bytes; any encoding is left to the stream.
		cosGetStream().setDecodedBytes(bytes);
	}

	/**
	 * Sets the mime type (null removes it).
	 */
	public void setSubtype(String mimeType) {
		// Null removes /Subtype.
		setFieldName(DK_Subtype, mimeType);
	}
}
