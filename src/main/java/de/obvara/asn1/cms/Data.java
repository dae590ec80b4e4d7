package de.obvara.asn1.cms;

import de.obvara.asn1.common.OctetString;
import de.obvara.asn1.common.Version;

/**
 * Data ::= OCTET STRING (the content of type id-data)
 */
public class Data extends OctetString {

	public static class Factory extends OctetString.Factory<Data> {
	}

	public static final Factory FACTORY = new Factory();

	public Data() {
		super();
	}

	/**
	 * The bytes become the whole value, a plain OCTET STRING.
	 */
	public void setContent(byte[] content) {
		setBytes(content);
	}

	/**
	 * Data has no version field: the call is accepted so all content types can
	 * be filled alike, the encoding stays a plain OCTET STRING.
	 */
	public void setVersion(Version version) {
		// no version in Data
	}
}
