/*
 * Treats the attribute as holding several DirectoryString values and reads the one at the
 * requested index as text, so each value can be shown separately while the value count comes from
 * the wrapped attribute.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

public class AdditionalInformationAttribute extends AbstractMultivalueAttribute {

	final public static String OID = "1.3.36.8.3.15";

	public AdditionalInformationAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("AdditionalInformationAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue(int index) {
		// The index is passed straight to the attribute, so any index from 0 to size()-1 selects
		// one value.
		ASN1ValueHolder valueHolder = getAttribute().getAttrValue(index);
		DirectoryString.Factory factory = DirectoryString.FACTORY;
		DirectoryString string = factory.create(valueHolder);
		return string.getString();
	}

}
