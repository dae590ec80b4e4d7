// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (object factory).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory of the schema classes and element declarations of namespace urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:schema#.
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _DetailedSignatureReport_QNAME = new QName("urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:schema#", "DetailedSignatureReport");
	private final static QName _IndividualTimeStampReport_QNAME = new QName("urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:schema#", "IndividualTimeStampReport");
	private final static QName _EvidenceRecordReport_QNAME = new QName("urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:schema#", "EvidenceRecordReport");
	private final static QName _UnsignedSignaturePropertiesTypeSignatureTimeStamp_QNAME = new QName("urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:schema#", "SignatureTimeStamp");

	public AlgorithmValidityType createAlgorithmValidityType() {
		return new AlgorithmValidityType();
	}

	public AttrCertIDType createAttrCertIDType() {
		return new AttrCertIDType();
	}

	public AttributeCertificateContentType createAttributeCertificateContentType() {
		return new AttributeCertificateContentType();
	}

	public AttributeCertificateContentType.Attributes createAttributeCertificateContentTypeAttributes() {
		return new AttributeCertificateContentType.Attributes();
	}

	public AttributeCertificateValidityType createAttributeCertificateValidityType() {
		return new AttributeCertificateValidityType();
	}

	public AttributeType createAttributeType() {
		return new AttributeType();
	}

	public CRLContentType createCRLContentType() {
		return new CRLContentType();
	}

	public CRLContentType.RevokedCertificates createCRLContentTypeRevokedCertificates() {
		return new CRLContentType.RevokedCertificates();
	}

	public CRLValidityType createCRLValidityType() {
		return new CRLValidityType();
	}

	public CertificateContentType createCertificateContentType() {
		return new CertificateContentType();
	}

	public CertificatePathValidityType createCertificatePathValidityType() {
		return new CertificatePathValidityType();
	}

	public CertificatePathValidityVerificationDetailType createCertificatePathValidityVerificationDetailType() {
		return new CertificatePathValidityVerificationDetailType();
	}

	public CertificateStatusType createCertificateStatusType() {
		return new CertificateStatusType();
	}

	public CertificateStatusType.RevocationEvidence createCertificateStatusTypeRevocationEvidence() {
		return new CertificateStatusType.RevocationEvidence();
	}

	public CertificateStatusType.RevocationInfo createCertificateStatusTypeRevocationInfo() {
		return new CertificateStatusType.RevocationInfo();
	}

	public CertificateValidityType createCertificateValidityType() {
		return new CertificateValidityType();
	}

	public CertifiedRolesListType createCertifiedRolesListType() {
		return new CertifiedRolesListType();
	}

	public DetailedSignatureReportType createDetailedSignatureReportType() {
		return new DetailedSignatureReportType();
	}

	public EntityType createEntityType() {
		return new EntityType();
	}

	public EvidenceRecordValidityType createEvidenceRecordValidityType() {
		return new EvidenceRecordValidityType();
	}

	public ArchiveTimeStampValidityType createArchiveTimeStampValidityType() {
		return new ArchiveTimeStampValidityType();
	}

	public ExtensionType createExtensionType() {
		return new ExtensionType();
	}

	public ExtensionsType createExtensionsType() {
		return new ExtensionsType();
	}

	public HashValueType createHashValueType() {
		return new HashValueType();
	}

	public IdentifierType createIdentifierType() {
		return new IdentifierType();
	}

	public IndividualReportType createIndividualReportType() {
		return new IndividualReportType();
	}

	public OCSPContentType createOCSPContentType() {
		return new OCSPContentType();
	}

	public OCSPContentType.Responses createOCSPContentTypeResponses() {
		return new OCSPContentType.Responses();
	}

	public OCSPValidityType createOCSPValidityType() {
		return new OCSPValidityType();
	}

	public PropertiesType createPropertiesType() {
		return new PropertiesType();
	}

	public SignatureValidityType createSignatureValidityType() {
		return new SignatureValidityType();
	}

	public SignedDataObjectPropertiesType createSignedDataObjectPropertiesType() {
		return new SignedDataObjectPropertiesType();
	}

	public SignedObjectIdentifierType createSignedObjectIdentifierType() {
		return new SignedObjectIdentifierType();
	}

	public SignedPropertiesType createSignedPropertiesType() {
		return new SignedPropertiesType();
	}

	public SignedSignaturePropertiesType createSignedSignaturePropertiesType() {
		return new SignedSignaturePropertiesType();
	}

	public SignerRoleType createSignerRoleType() {
		return new SignerRoleType();
	}

	public SingleResponseType createSingleResponseType() {
		return new SingleResponseType();
	}

	public SingleResponseType.CertID createSingleResponseTypeCertID() {
		return new SingleResponseType.CertID();
	}

	public TimeStampValidityType createTimeStampValidityType() {
		return new TimeStampValidityType();
	}

	public TrustStatusListValidityType createTrustStatusListValidityType() {
		return new TrustStatusListValidityType();
	}

	public TstContentType createTstContentType() {
		return new TstContentType();
	}

	public UnsignedPropertiesType createUnsignedPropertiesType() {
		return new UnsignedPropertiesType();
	}

	public UnsignedSignaturePropertiesType createUnsignedSignaturePropertiesType() {
		return new UnsignedSignaturePropertiesType();
	}

	public ValidityPeriodType createValidityPeriodType() {
		return new ValidityPeriodType();
	}

	public VerificationReportType createVerificationReportType() {
		return new VerificationReportType();
	}

	public VerificationResultType createVerificationResultType() {
		return new VerificationResultType();
	}

	@XmlElementDecl(namespace = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:schema#", name = "DetailedSignatureReport")
	public JAXBElement<DetailedSignatureReportType> createDetailedSignatureReport(DetailedSignatureReportType value) {
		return new JAXBElement<DetailedSignatureReportType>(_DetailedSignatureReport_QNAME, DetailedSignatureReportType.class, null, value);
	}

	@XmlElementDecl(namespace = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:schema#", name = "IndividualTimeStampReport")
	public JAXBElement<TimeStampValidityType> createIndividualTimeStampReport(TimeStampValidityType value) {
		return new JAXBElement<TimeStampValidityType>(_IndividualTimeStampReport_QNAME, TimeStampValidityType.class, null, value);
	}

	@XmlElementDecl(namespace = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:schema#", name = "EvidenceRecordReport")
	public JAXBElement<EvidenceRecordValidityType> createEvidenceRecordReport(EvidenceRecordValidityType value) {
		return new JAXBElement<EvidenceRecordValidityType>(_EvidenceRecordReport_QNAME, EvidenceRecordValidityType.class, null, value);
	}

	@XmlElementDecl(namespace = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:schema#", name = "SignatureTimeStamp", scope = UnsignedSignaturePropertiesType.class)
	public JAXBElement<TimeStampValidityType> createUnsignedSignaturePropertiesTypeSignatureTimeStamp(TimeStampValidityType value) {
		return new JAXBElement<TimeStampValidityType>(_UnsignedSignaturePropertiesTypeSignatureTimeStamp_QNAME, TimeStampValidityType.class, UnsignedSignaturePropertiesType.class, value);
	}
}
