package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A signature field: its value is the signature dictionary, /Lock names the fields locked on
 * signing.
 */
public class PDAFSignatureField extends PDAcroFormField {

	public static final COSName DK_Lock = COSName.constant("Lock"); //$NON-NLS-1$

	public static final COSName DK_SV = COSName.constant("SV"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new FormNodeMetaClass(PDAFSignatureField.class,
			PDAFSignatureField::new);

	protected PDAFSignatureField(COSObject object) {
		super(object);
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		cosSetField(DK_FT, CN_FT_Sig);
	}

	/**
	 * The lock dictionary, or null.
	 */
	public PDSignatureLock getLock() {
		// /Lock is read from this field only, without inheritance, unlike the value.
		return (PDSignatureLock) PDSignatureLock.META.createFromCos(cosGetField(DK_Lock));
	}

	/**
	 * The signature (the value), or null when unsigned.
	 */
	public PDSignature getSignature() {
		return (PDSignature) PDSignature.META.createFromCos(cosGetValue());
	}

	/**
	 * Whether the field holds a signature.
	 */
	public boolean isSigned() {
		// Only a dictionary counts as signed; a value of any other type reads as unsigned.
		return cosGetValue().asDictionary() != null;
	}

	/**
	 * Sets the lock dictionary.
	 */
	public void setLock(PDSignatureLock lock) {
		// Written to this field's own dictionary, not to the logical root.
		cosSetField(DK_Lock, lock == null ? null : lock.cosGetObject());
	}
}
