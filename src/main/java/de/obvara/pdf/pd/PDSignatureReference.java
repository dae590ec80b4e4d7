package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A signature reference dictionary (/Reference entry of a signature): transform method and
 * parameters.
 */
public class PDSignatureReference extends PDObject {

	public static final COSName DK_TransformMethod = COSName.constant("TransformMethod"); //$NON-NLS-1$

	public static final COSName DK_TransformParams = COSName.constant("TransformParams"); //$NON-NLS-1$

	public static final COSName DK_DigestMethod = COSName.constant("DigestMethod"); //$NON-NLS-1$

	/**
	 * Only a dictionary is accepted. For any other COS object doDetermineClass answers null.
	 */
	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDSignatureReference>(PDSignatureReference.class,
			PDSignatureReference::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDSignatureReference(COSObject object) {
		super(object);
	}

	/**
	 * The transform method, or null.
	 */
	public PDTransformMethod getTransformMethod() {
		// PDTransformMethod.META accepts names only, so a /TransformMethod of another type is not
		// taken as a transform method.
		return (PDTransformMethod) PDTransformMethod.META.createFromCos(cosGetField(DK_TransformMethod));
	}

	/**
	 * The transform parameters, or null.
	 */
	public PDTransformParams getTransformParams() {
		// PDTransformParams.META accepts dictionaries only, so /TransformParams of another type is
		// not taken as parameters.
		return (PDTransformParams) PDTransformParams.META.createFromCos(cosGetField(DK_TransformParams));
	}
}
