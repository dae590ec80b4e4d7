/*
 * Turns an ASN.1 Attribute into an IAttribute by finding a decoder for the attribute's type string
 * and delegating to it. The lookup uses the WellKnownAttributes registry by default, and a
 * subclass can replace it by overriding lookupDecoder. An unknown type raises an IOException that
 * names the type.
 */
package de.obvara.security.method.pkcs7.encoding;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.IASN1Decoder;
import de.obvara.security.method.pkcs7.attributes.WellKnownAttributes;
import de.obvara.security.signature.attribute.IAttribute;
import de.obvara.security.signature.attribute.IAttributeDecoder;

import java.io.IOException;

/**
 * A decoder for {@link Attribute} instances.
 * 
 */
public class AttributeDecoder implements
		IASN1Decoder<IAttribute, Attribute> {

	@Override
	public IAttribute decode(Attribute attr) throws IOException {
        String type = attr.getAttrType();
        IAttributeDecoder attributeDecoder = this.lookupDecoder(attr, type);
		// A null from the lookup means no decoder is known for the type, and it becomes an
		// IOException instead of a null result.
		if (attributeDecoder != null) {
			return attributeDecoder.decodeAttribute(attr);
		} else {
			throw new IOException(
					"No decoder available for Attribute with type " + type);
		}
	}
	
    /**
     * May be overridden to implement different decoder lookup strategies.
     * 
     * @param attr
     * @param type
     */
    protected IAttributeDecoder lookupDecoder(Attribute attr, String type) {
    	// Only the type is used here; attr is passed so that an overriding lookup can inspect the
    	// whole attribute.
    	return WellKnownAttributes.get().lookupDecoder(type);
    }           
}
