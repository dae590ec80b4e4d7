// Stand-in for the remote-signing service (AIS) JAXB schema classes (object factory).
package ch.dorvovex.ais._1_0.schema;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory of the schema classes and element declarations of namespace http://ais.dorvovex.ch/1.0/schema.
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _SignatureObjects_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "SignatureObjects");
	private final static QName _StepUpAuthorisationInfo_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "StepUpAuthorisationInfo");
	private final static QName _ConsentURL_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "ConsentURL");

	public AddRevocationInformation createAddRevocationInformation() {
		return new AddRevocationInformation();
	}

	public CertificateRequest createCertificateRequest() {
		return new CertificateRequest();
	}

	public CertificateRequest.StepUpAuthorisation createCertificateRequestStepUpAuthorisation() {
		return new CertificateRequest.StepUpAuthorisation();
	}

	public CertificateRequest.StepUpAuthorisation.Phone createCertificateRequestStepUpAuthorisationPhone() {
		return new CertificateRequest.StepUpAuthorisation.Phone();
	}

	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "SignatureObjects")
	public JAXBElement<SignatureObjectsType> createSignatureObjects(SignatureObjectsType value) {
		return new JAXBElement<SignatureObjectsType>(_SignatureObjects_QNAME, SignatureObjectsType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "StepUpAuthorisationInfo")
	public JAXBElement<StepUpAuthorisationInfoType> createStepUpAuthorisationInfo(StepUpAuthorisationInfoType value) {
		return new JAXBElement<StepUpAuthorisationInfoType>(_StepUpAuthorisationInfo_QNAME, StepUpAuthorisationInfoType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "ConsentURL")
	public JAXBElement<String> createConsentURL(String value) {
		return new JAXBElement<String>(_ConsentURL_QNAME, String.class, null, value);
	}
}
