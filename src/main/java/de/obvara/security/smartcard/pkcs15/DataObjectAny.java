/*
 * Concrete data object whose type attributes are decoded as AnyObject; DataObject's factory
 * selects it for every supported choice.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

public class DataObjectAny extends DataObject {

	static class Factory extends DataObject.Factory<DataObjectAny> {
	}

	public static final Factory FACTORY = new Factory();

	public DataObjectAny() {
		super();
	}

	@Override
	public ASN1Based getTypeAttributes() {
		return AnyObject.FACTORY.create(baseGetTypeAttributes());
	}

}
