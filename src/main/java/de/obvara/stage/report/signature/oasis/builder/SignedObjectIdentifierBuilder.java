/*
 * Builds the identifier that points the report to one signature of the signed object. getResult
 * fills the signature value, which is an XML id plus the raw signature bytes, and both locators:
 * the XML signature element XPath and the PDF field name. Each of these is taken from
 * CommonSignatureEntryAttributes for the same signature entry. The digest element receives
 * whatever createDigestAlgAndValue returns, which is null.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.signature.CommonSignatureEntryAttributes;
import de.obvara.security.signature.ISignatureEntry;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedObjectIdentifierType;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.w3._2000._09.xmldsig.SignatureValueType;

/**
 * Identifiziert eine Signatur des Signaturobjekts. Es wird kein Digest der Signatur erzeugt.
 */
class SignedObjectIdentifierBuilder extends AbstractBuilder<SignedObjectIdentifierType> {

  private final ISignatureEntry signatureEntry;

  public SignedObjectIdentifierBuilder(VerificationReportBuilderContext context,
      ISignatureEntry signatureEntry) {
    super(context);
    this.signatureEntry = signatureEntry;
  }

  private DigestAlgAndValueType createDigestAlgAndValue() {
    /*
     * TODO Digest hinzufuegen
     */
    return null;
  }

  /**
   * @return Signatur Information
   */
  private SignatureValueType createSignatureValue() {
    SignatureValueType signatureValue = XmlDSigOF.createSignatureValueType();
    // The id comes from the entry via CommonSignatureEntryAttributes; nothing here generates or
    // checks it.
    signatureValue.setId(CommonSignatureEntryAttributes.getXMLSignatureValueId(getSignatureEntry()));
    // The raw signature bytes are stored as is; the XML binding writes them Base64 encoded.
    signatureValue.setValue(getSignatureEntry().getSignatureBytes());
    return signatureValue;
  }

  @Override
  public SignedObjectIdentifierType getResult() throws BuilderException {
    SignedObjectIdentifierType signedObjectIdentifier = DssVrOF.createSignedObjectIdentifierType();
    signedObjectIdentifier.setDigestAlgAndValue(createDigestAlgAndValue());
    signedObjectIdentifier.setSignatureValue(createSignatureValue());
    // XPath and FieldName are both set unconditionally; which of them holds a value for a given
    // entry is decided by CommonSignatureEntryAttributes, not here.
    signedObjectIdentifier.setXPath(CommonSignatureEntryAttributes.getXMLSignatureElementXPath(getSignatureEntry()));

    signedObjectIdentifier.setFieldName(CommonSignatureEntryAttributes.getPDFFieldName(getSignatureEntry()));
    return signedObjectIdentifier;
  }

  protected ISignatureEntry getSignatureEntry() {
    return signatureEntry;
  }

}
