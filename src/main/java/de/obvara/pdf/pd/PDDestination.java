package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A destination: explicit (an array: page, display mode, parameters) or named (a name or a
 * string looked up in the document).
 */
public abstract class PDDestination extends PDObject {

	public static final COSName DK_D = COSName.constant("D"); //$NON-NLS-1$

	/**
	 * The meta class choosing explicit or named destination.
	 */
	public static class DestinationMetaClass extends COSBasedObject.MetaClass<COSBasedObject> {
		public DestinationMetaClass(Class<?> instanceClass,
				java.util.function.Function<COSObject, ? extends COSBasedObject> constructor) {
			super(instanceClass, constructor);
		}

		@Override
		public COSBasedObject createFromCos(COSObject object) {
			// A destination dictionary is replaced by its /D entry before the class is chosen. The
			// dictionary itself is not kept.
			if (object != null && object.asDictionary() != null) {
				// a destination dictionary (/D) as found in a name tree
				object = object.asDictionary().get(DK_D);
			}
			return super.createFromCos(object);
		}

		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			// Arrays are explicit destinations, names and strings are named ones, and anything
			// else gives no instance.
			if (object.asArray() != null) {
				return PDExplicitDestination.META;
			}
			if (object.asName() != null || object.asString() != null) {
				return PDNamedDestination.META;
			}
			return null;
		}
	}

	/**
	 * No constructor, since the class is abstract; instances always come from a subclass meta
	 * class chosen in doDetermineClass.
	 */
	public static final COSBasedObject.MetaClass META = new DestinationMetaClass(PDDestination.class, null);

	protected PDDestination(COSObject object) {
		super(object);
	}

	/**
	 * The explicit destination this destination stands for in the document, or null.
	 */
	public abstract PDExplicitDestination getResolvedDestination(PDDocument doc);
}
