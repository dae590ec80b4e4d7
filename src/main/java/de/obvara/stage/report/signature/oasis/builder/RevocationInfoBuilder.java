/*
 * Builds the revocation part of a certificate status entry from a revocation request state.
 * getResult copies the revocation date, converted by the inherited XML calendar helper, and wraps
 * the numeric reason code in a VerificationResultType whose ResultMajor holds a revocation-reason
 * URN.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.validation.IVSRevocationRequest;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateStatusType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

class RevocationInfoBuilder extends AbstractBuilder<CertificateStatusType.RevocationInfo> {

  private final IVSRevocationRequest revocationRequestState;

  public RevocationInfoBuilder(VerificationReportBuilderContext context,
      IVSRevocationRequest revocationInfoState) {
    super(context);
    this.revocationRequestState = revocationInfoState;
  }

  /**
   * Only ResultMajor is filled, with the URN from mapRevocationReason; no minor result or message
   * is added.
   */
  private VerificationResultType createRevocationReason() {
    VerificationResultType result = DssVrOF.createVerificationResultType();
    result.setResultMajor(mapRevocationReason());
    return result;
  }

  @Override
  public CertificateStatusType.RevocationInfo getResult() throws BuilderException {
    CertificateStatusType.RevocationInfo revocationInfo =
        DssVrOF.createCertificateStatusTypeRevocationInfo();
    revocationInfo.setRevocationDate(toXMLGregorianCalender(revocationRequestState
        .getRevocationDate()));

    revocationInfo.setRevocationReason(createRevocationReason());
    return revocationInfo;
  }

  /**
   * Mapping der Zertifikatssperr-Gruende (CRLReason-Codes).
   * 
   * @return Revocation Reason
   */
  private String mapRevocationReason() {
    String reason;

    // Codes 0 to 6 and 8 to 10 get a named suffix. Code 7, negative values and anything above 10
    // fall through to "unknown". Example: code 1 yields the URN ending in ":keyCompromise".
    switch (revocationRequestState.getRevocationReason()) {
    case 10:
      reason = "aACompromise";
      break;

    case 3:
      reason = "affiliationChanged";
      break;

    case 2:
      reason = "cACompromise";
      break;

    case 6:
      reason = "certificateHold";
      break;

    case 5:
      reason = "cessationOfOperation";
      break;

    case 1:
      reason = "keyCompromise";
      break;

    case 9:
      reason = "privilegeWithdrawn";
      break;

    case 8:
      reason = "removedFromCRL";
      break;

    case 4:
      reason = "superseded";
      break;

    case 0:
      reason = "unspecified";
      break;

    default:
      reason = "unknown";
    }
    // Every branch assigns reason, so the result is always the common revocation-reason prefix
    // followed by one of eleven suffixes.
    return "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:revocationreason:" + reason;
  }
}
