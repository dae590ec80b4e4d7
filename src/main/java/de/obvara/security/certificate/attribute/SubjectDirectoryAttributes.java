/*
 * Treats the first attribute value as a nested Attributes sequence and wraps its entries through
 * X509AttributeFactory. Entries are reached by position, by the first matching type OID, or all
 * together for display. getStringValue lists every wrapped entry as a label and value line.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.Attributes;
import de.obvara.security.certificate.IX509Attribute;

/**
 * <p>
 * <pre>
 * Extension ::= SEQUENCE 
 * { 
 *     extensionId OBJECT IDENTIFIER, 
 *     critical BOOLEAN OPTIONAL, 
 *     extensionValue OCTET STRING 
 * }
 * 
 * extensionId: 2.5.29.9
 * </pre>
 * </p>
 */
public class SubjectDirectoryAttributes extends AbstractSingleValueAttribute {

	public final static String OID = "2.5.29.9"; //$NON-NLS-1$

	public SubjectDirectoryAttributes(Attribute attribute) {
		super(attribute);
	}

	public IX509Attribute getAttribute(int index) {
		// Each accessor calls getAttributes anew, which passes the first attribute value to
		// Attributes.FACTORY.create.
		Attribute attribute = getAttributes().get(index);
		return X509AttributeFactory.get().create(attribute);
	}

	public IX509Attribute getAttribute(String oid) {
		Attributes attributes = getAttributes();
		// Linear scan that returns the first entry whose type equals the given OID, or null when
		// none matches. Later entries with the same type are never returned.
		for (int i = 0; i < attributes.size(); i++) {
			Attribute attribute = attributes.get(i);
			if (attribute.getAttrType().equals(oid)) {
				return X509AttributeFactory.get().create(attribute);
			}
		}
		return null;
	}

	public Attributes getAttributes() {
		ASN1ValueHolder attrValue = getAttribute().getAttrValue(0);
		return (Attributes) Attributes.FACTORY.create(attrValue);
	}

	public int getAttributesSize() {
		return getAttributes().size();
	}

	@Override
	public String getLabel() {
		return Msg.getString("SubjectDirectoryAttributes.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		StringBuilder sb = new StringBuilder();
		IX509Attribute[] x509Attributes = getX509Attributes();
		for (int i = 0; i < x509Attributes.length; i++) {
			IX509Attribute x509Attribute = x509Attributes[i];
			// Each entry adds "label: value" and a newline, in sequence order. With no entries the
			// result is an empty string.
			sb.append(x509Attribute.getLabel()).append(": ").append(
					x509Attribute.getStringValue()).append("\n"); //$NON-NLS-1$
		}
		return sb.toString();
	}

	protected IX509Attribute[] getX509Attributes() {
		Attributes attrs = getAttributes();
		// A null or empty sequence gives an empty array, so getStringValue can loop without a null
		// check.
		if (attrs == null || attrs.size() == 0) {
			return new IX509Attribute[0];
		}
		IX509Attribute[] x509Attributes = new IX509Attribute[attrs.size()];
		for (int i = 0; i < attrs.size(); i++) {
			Attribute attribute = attrs.get(i);
			x509Attributes[i] = X509AttributeFactory.get().create(attribute);
		}
		return x509Attributes;
	}
}
