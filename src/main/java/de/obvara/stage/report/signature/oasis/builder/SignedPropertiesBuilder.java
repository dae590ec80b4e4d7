/*
 * Builds the SignedProperties element for one signature entry state, split into data object
 * properties and signature properties. The data object part is assembled from helpers that return
 * empty lists or null, so it carries no content. The signature part reads the entry's signed
 * attribute map by OID: signing time, signing certificate and signer attributes are each looked up
 * and converted, the latter two by dedicated attribute builders. An IOException during a lookup
 * goes to the context's handleIOException, after which that element is left out.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.signature.CommonSignatureEntryAttributes;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import de.obvara.security.validation.IVSSignatureEntry;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import javax.xml.datatype.XMLGregorianCalendar;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedDataObjectPropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedPropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedSignaturePropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignerRoleType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TimeStampValidityType;

import org.etsi.uri._01903.v1_3.CertIDListType;
import org.etsi.uri._01903.v1_3.CommitmentTypeIndicationType;
import org.etsi.uri._01903.v1_3.DataObjectFormatType;
import org.etsi.uri._01903.v1_3.SignaturePolicyIdentifierType;
import org.etsi.uri._01903.v1_3.SignatureProductionPlaceType;

class SignedPropertiesBuilder extends AbstractBuilder<SignedPropertiesType> {

  private final IVSSignatureEntry signatureEntryState;

  public SignedPropertiesBuilder(VerificationReportBuilderContext context,
      IVSSignatureEntry signatureEntryState) {
    super(context);
    this.signatureEntryState = signatureEntryState;
  }

  private Collection<? extends TimeStampValidityType> createAllDataObjectsTimeStamp() {
    /*
     * Timestamps der Daten
     */
    return Collections.emptyList();
  }

  private Collection<? extends CommitmentTypeIndicationType> createCommitmentTypeIndication() {
    /*
     * Signatur Typ
     */
    return Collections.emptyList();
  }

  private Collection<? extends DataObjectFormatType> createDataObjectFormat() {
    /*
     * Das ENVELOPE, ENVELOPING oder DETACHED Flag
     */
    return Collections.emptyList();
  }

  private Collection<? extends TimeStampValidityType> createIndividualDataObjectsTimeStamp() {
    /*
     * Alle zur Signatur gehörende TSS
     */
    return Collections.emptyList();
  }

  private String createLocation() {
    return CommonSignatureEntryAttributes.getPDFFieldName(getSignatureEntry());
  }

  private String createReason() {
    /*
     * Signierungsgrund
     */
    return null;
  }

  private SignaturePolicyIdentifierType createSignaturePolicyIdentifier() {
    /*
     * Policy
     */
    return null;
  }

  /**
   * Signatur-Production-Platz ausfindig machen
   * 
   * @return SignatureProductionPlaceTyp
   */
  private SignatureProductionPlaceType createSignatureProductionPlace() {
    /*
     * Signature Production Place
     */
    return null;
  }

  /**
   * Each addAll appends to the list returned by the JAXB getter; with the empty helper lists these
   * stay empty and Reason stays null.
   */
  private SignedDataObjectPropertiesType createSignedDataObjectProperties() {
    SignedDataObjectPropertiesType signedDataObjectProperties = DssVrOF
        .createSignedDataObjectPropertiesType();

    signedDataObjectProperties.getDataObjectFormat().addAll(createDataObjectFormat());
    signedDataObjectProperties.getCommitmentTypeIndication().addAll(
        createCommitmentTypeIndication());
    signedDataObjectProperties.setReason(createReason());
    signedDataObjectProperties.getAllDataObjectsTimeStamp().addAll(createAllDataObjectsTimeStamp());
    signedDataObjectProperties.getIndividualDataObjectsTimeStamp().addAll(
        createIndividualDataObjectsTimeStamp());
    return signedDataObjectProperties;
  }

  private SignedSignaturePropertiesType createSignedSignatureProperties() throws BuilderException {
    SignedSignaturePropertiesType signedSignatureProperties = DssVrOF
        .createSignedSignaturePropertiesType();
    // The setters have no data dependency on each other; each create method reads the attribute
    // map on its own, so a failed lookup nulls only its own element, provided handleIOException
    // returns.
    signedSignatureProperties.setSigningTime(createSigningTime());
    signedSignatureProperties.setSigningCertificate(createSigningCertificate());
    signedSignatureProperties.setSignaturePolicyIdentifier(createSignaturePolicyIdentifier());
    SignatureProductionPlaceType signatureProductionPlace = createSignatureProductionPlace();
    // Since createSignatureProductionPlace returns null, Location is filled with the PDF field
    // name; SignatureProductionPlace and Location are never both set.
    if (signatureProductionPlace != null) {
      signedSignatureProperties.setSignatureProductionPlace(signatureProductionPlace);
    } else {
      signedSignatureProperties.setLocation(createLocation());
    }
    signedSignatureProperties.setSignerRole(createSignerRole());
    return signedSignatureProperties;
  }

  private SignerRoleType createSignerRole() throws BuilderException {
    /*
     * Bestimme die Signerrollen
     */
    ISignerAttributesAttribute attribute = null;
    try {
      // Unlike createSigningCertificate and createSigningTime, there is no contains check first,
      // so whatever get yields for this OID is passed straight to AttributeSignerRoleBuilder. The
      // cast assumes the map stores an ISignerAttributesAttribute under this key.
      attribute = (ISignerAttributesAttribute) getSignedAttributes().get(
          "1.2.840.113549.1.9.16.2.18");
    } catch (IOException e) {
      // The context decides how the IOException is treated; if handleIOException returns normally,
      // the signer role is omitted.
      getContext().handleIOException(e);
      return null;
    }
    return new AttributeSignerRoleBuilder(getContext(), signatureEntryState, attribute).getResult();
  }

  private CertIDListType createSigningCertificate() throws BuilderException {
    // Checking contains first means an absent attribute yields no SigningCertificate element
    // without calling get.
    if (!getSignedAttributes().contains("1.2.840.113549.1.9.16.2.47")) {
      return null;
    }
    ISigningCertificateAttribute attribute = null;
    try {
      attribute = (ISigningCertificateAttribute) getSignedAttributes().get(
          "1.2.840.113549.1.9.16.2.47");
    } catch (IOException e) {
      getContext().handleIOException(e);
      return null;
    }
    // AttributeSigningCertificateBuilder converts the attribute into the certificate id list, and
    // any BuilderException it throws propagates to getResult.
    return new AttributeSigningCertificateBuilder(getContext(), attribute).getResult();
  }

  private XMLGregorianCalendar createSigningTime() throws BuilderException {
    // The same contains-then-get pattern as the signing certificate: without the attribute,
    // SigningTime is omitted.
    if (!getSignedAttributes().contains("1.2.840.113549.1.9.5")) {
      return null;
    }
    ISigningTimeAttribute attribute = null;
    try {
      attribute = (ISigningTimeAttribute) getSignedAttributes().get(
          "1.2.840.113549.1.9.5");
    } catch (IOException e) {
      getContext().handleIOException(e);
      return null;
    }
    // The attribute's time goes through the inherited toXMLGregorianCalender helper, the same one
    // used for revocation dates.
    return toXMLGregorianCalender(attribute.getTime());
  }

  @Override
  public SignedPropertiesType getResult() throws BuilderException {
    SignedPropertiesType signedProperties = DssVrOF.createSignedPropertiesType();
    signedProperties.setSignedDataObjectProperties(createSignedDataObjectProperties());
    signedProperties.setSignedSignatureProperties(createSignedSignatureProperties());
    return signedProperties;
  }

  protected ISignatureEntry getSignatureEntry() {
    return signatureEntryState.getEntry();
  }

  private IAttributeMap getSignedAttributes() {
    // No caching: every lookup goes back through the entry state to the entry's signed attributes.
    return signatureEntryState.getEntry().getSignedAttributes();
  }
}
