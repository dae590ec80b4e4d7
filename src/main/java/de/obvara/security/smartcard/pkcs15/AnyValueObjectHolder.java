package de.obvara.security.smartcard.pkcs15;

/**
 * Type attributes with an object value whose further members are not decoded.
 */
public class AnyValueObjectHolder extends AbstractValueObjectHolder {

	public static class Factory extends AbstractValueObjectHolder.Factory<AnyValueObjectHolder> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Only the value (member 0) and the path of the base class are decoded.
	 */
	public AnyValueObjectHolder() {
		super();
	}
}
