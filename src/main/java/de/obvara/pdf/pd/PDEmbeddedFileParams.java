/*
 * Reads and writes the parameter dictionary of an embedded file: size, creation and modification
 * dates, and the checksum key. The meta class accepts only dictionaries, so any other COS object
 * yields no wrapper. Dates pass through CDSDate in both directions, and a null date given to a
 * setter removes the entry instead of storing an empty value.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The parameters of an embedded file: size, creation and modification date, checksum.
 */
public class PDEmbeddedFileParams extends PDObject {

	public static final COSName DK_CheckSum = COSName.constant("CheckSum"); //$NON-NLS-1$

	public static final COSName DK_CreationDate = COSName.constant("CreationDate"); //$NON-NLS-1$

	public static final COSName DK_ModDate = COSName.constant("ModDate"); //$NON-NLS-1$

	public static final COSName DK_Size = COSName.constant("Size"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDEmbeddedFileParams>(PDEmbeddedFileParams.class,
			PDEmbeddedFileParams::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDEmbeddedFileParams(COSObject object) {
		super(object);
	}

	public CDSDate getCreationDate() {
		return CDSDate.createFromCOS(cosGetField(DK_CreationDate));
	}

	public CDSDate getModDate() {
		return CDSDate.createFromCOS(cosGetField(DK_ModDate));
	}

	/**
	 * The file size in bytes, -1 when unknown.
	 */
	public int getSize() {
		// -1 is the fallback value, so callers must check for it before treating the result as a
		// byte count.
		return getFieldInt(DK_Size, -1);
	}

	public void setCreationDate(CDSDate date) {
		cosSetField(DK_CreationDate, date == null ? null : date.cosGetObject());
	}

	public void setModDate(CDSDate date) {
		// Like setCreationDate, this takes the COS form of the date as stored by CDSDate.
		cosSetField(DK_ModDate, date == null ? null : date.cosGetObject());
	}

	public void setSize(int size) {
		setFieldInt(DK_Size, size);
	}
}
