package de.obvara.asn1.common;

/**
 * An {@link Attribute} of any type, read without a typed view.
 */
public class AttributeAny extends Attribute {

	/**
	 * The type argument names the class this factory makes.
	 */
	public static class Factory extends Attribute.Factory<AttributeAny> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * A new attribute of type oid without values.
	 */
	static public Attribute create(String oid) {
		AttributeAny result = FACTORY.createNew();
		result.setAttrType(oid);
		return result;
	}

	/**
	 * Factories may instantiate this class through its no-argument constructor.
	 */
	public AttributeAny() {
		super();
	}
}
