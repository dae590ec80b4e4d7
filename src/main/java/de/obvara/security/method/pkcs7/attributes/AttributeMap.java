/*
 * Adapts a parsed CMS Attributes collection to the IAttributeMap interface, looking attributes up
 * by OID and decoding them into IAttribute objects when they are requested.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.x509.attr.Attributes;
import de.obvara.security.signature.attribute.IAttribute;
import de.obvara.security.signature.attribute.IAttributeMap;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class AttributeMap implements IAttributeMap {

	private final Attributes cmsAttributes;

	public AttributeMap(Attributes cmsAttributes) {
		super();
		assert (cmsAttributes != null);
		this.cmsAttributes = cmsAttributes;
	}

	public boolean contains(String oid) {
		return cmsAttributes.get(oid) != null;
	}

    /**
     * Returns null when no attribute has the OID. Otherwise the raw Attribute is decoded through
     * ASN1Tools into the IAttribute type, so the decoding is repeated on every call.
     */
    public IAttribute get(String oid) throws IOException {
		Attribute found = cmsAttributes.get(oid);
		if (found != null) {
            return (IAttribute) ASN1Tools.decodeObject(found, IAttribute.class);
		}
		return null;
	}

	public Set<String> getOIDs() {
		// A set, so attributes that repeat an OID appear only once, and the order of the
		// underlying list is not kept.
		Set<String> result = new HashSet<String>();
		for (int i = 0; i < cmsAttributes.size(); i++) {
			Attribute attribute = cmsAttributes.get(i);
			result.add(attribute.getAttrType());
		}
		return result;
	}

}
