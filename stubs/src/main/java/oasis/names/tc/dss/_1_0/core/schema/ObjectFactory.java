// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (object factory).
package oasis.names.tc.dss._1_0.core.schema;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory of the schema classes and element declarations of namespace urn:oasis:names:tc:dss:1.0:core:schema.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * This stub's factory has only these creators and three element declarations, whereas the
	 * generated DSS core factory has one for every element and type of the namespace.
	 */
	private final static QName _AdditionalProfile_QNAME = new QName("urn:oasis:names:tc:dss:1.0:core:schema", "AdditionalProfile");
	private final static QName _SignatureType_QNAME = new QName("urn:oasis:names:tc:dss:1.0:core:schema", "SignatureType");
	private final static QName _AddTimestamp_QNAME = new QName("urn:oasis:names:tc:dss:1.0:core:schema", "AddTimestamp");

	public AnyType createAnyType() {
		return new AnyType();
	}

	public Result createResult() {
		return new Result();
	}

	public TstInfo createTstInfo() {
		return new TstInfo();
	}

	public VerificationTimeInfoType createVerificationTimeInfoType() {
		return new VerificationTimeInfoType();
	}

	public ClaimedIdentity createClaimedIdentity() {
		return new ClaimedIdentity();
	}

	public SignRequest createSignRequest() {
		return new SignRequest();
	}

	public SignResponse createSignResponse() {
		return new SignResponse();
	}

	public InputDocuments createInputDocuments() {
		return new InputDocuments();
	}

	public DocumentHash createDocumentHash() {
		return new DocumentHash();
	}

	public SignatureObject createSignatureObject() {
		return new SignatureObject();
	}

	public Timestamp createTimestamp() {
		return new Timestamp();
	}

	public UpdateSignatureInstructionType createUpdateSignatureInstructionType() {
		return new UpdateSignatureInstructionType();
	}

	public InternationalStringType createInternationalStringType() {
		return new InternationalStringType();
	}

	@XmlElementDecl(namespace = "urn:oasis:names:tc:dss:1.0:core:schema", name = "AdditionalProfile")
	public JAXBElement<String> createAdditionalProfile(String value) {
		return new JAXBElement<String>(_AdditionalProfile_QNAME, String.class, null, value);
	}

	@XmlElementDecl(namespace = "urn:oasis:names:tc:dss:1.0:core:schema", name = "SignatureType")
	public JAXBElement<String> createSignatureType(String value) {
		return new JAXBElement<String>(_SignatureType_QNAME, String.class, null, value);
	}

	@XmlElementDecl(namespace = "urn:oasis:names:tc:dss:1.0:core:schema", name = "AddTimestamp")
	public JAXBElement<UpdateSignatureInstructionType> createAddTimestamp(UpdateSignatureInstructionType value) {
		return new JAXBElement<UpdateSignatureInstructionType>(_AddTimestamp_QNAME, UpdateSignatureInstructionType.class, null, value);
	}
}
