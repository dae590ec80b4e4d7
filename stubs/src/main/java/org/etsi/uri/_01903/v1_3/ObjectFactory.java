// Stand-in for the ETSI XAdES 1.3.2 JAXB schema classes (object factory).
package org.etsi.uri._01903.v1_3;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory of the schema classes and element declarations of namespace http://uri.etsi.org/01903/v1.3.2#.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Only these eleven create methods and no element factories, unlike the xjc-generated XAdES
	 * factory, which covers every schema type and global element.
	 */
	public AnyType createAnyType() {
		return new AnyType();
	}

	public CRLIdentifierType createCRLIdentifierType() {
		return new CRLIdentifierType();
	}

	public CertIDListType createCertIDListType() {
		return new CertIDListType();
	}

	public CertIDType createCertIDType() {
		return new CertIDType();
	}

	public ClaimedRolesListType createClaimedRolesListType() {
		return new ClaimedRolesListType();
	}

	public DigestAlgAndValueType createDigestAlgAndValueType() {
		return new DigestAlgAndValueType();
	}

	public IdentifierType createIdentifierType() {
		return new IdentifierType();
	}

	public OCSPIdentifierType createOCSPIdentifierType() {
		return new OCSPIdentifierType();
	}

	public ObjectIdentifierType createObjectIdentifierType() {
		return new ObjectIdentifierType();
	}

	public ResponderIDType createResponderIDType() {
		return new ResponderIDType();
	}

	public UnsignedDataObjectPropertiesType createUnsignedDataObjectPropertiesType() {
		return new UnsignedDataObjectPropertiesType();
	}
}
