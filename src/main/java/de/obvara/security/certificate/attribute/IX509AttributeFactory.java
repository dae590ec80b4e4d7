package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.security.certificate.IX509Attribute;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Creates the typed {@link IX509Attribute} for an attribute (by its OID).
 */
public interface IX509AttributeFactory {

	/**
	 * Builds the typed attribute matching the attribute's OID.
	 */
	public IX509Attribute create(Attribute attribute);

	/**
	 * @param data
	 *            the DER encoded Attribute
	 */
	public IX509Attribute create(byte[] data) throws IOException;

	/**
	 * Builds an attribute from its OID and its value.
	 */
	public IX509Attribute create(String oid, ASN1Encodable value);
}
