// Stand-in for the W3C XML Signature JAXB schema classes (object factory).
package org.w3._2000._09.xmldsig;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory of the schema classes and element declarations of namespace http://www.w3.org/2000/09/xmldsig#.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The factory generated by JAXB for this schema has a create method for every type and global
	 * element; this one has only these three.
	 */
	public DigestMethodType createDigestMethodType() {
		return new DigestMethodType();
	}

	public SignatureValueType createSignatureValueType() {
		return new SignatureValueType();
	}

	public X509IssuerSerialType createX509IssuerSerialType() {
		return new X509IssuerSerialType();
	}
}
