/*
 * Builds the TimeStampValidity element for one timestamp state. getResult fills, in order, the
 * format status, optional content, message hash algorithm, signature check and certificate path
 * validity. The last two both use the first signature entry state of the timestamp's signature
 * container, looked up anew by getSignatureEntryState each time, and are left out when there is
 * none. The hash algorithm's suitability comes from getAlgorithmSuitabilityState, which falls back
 * lazily to the timestamp's qualification state or a default state and caches that in the field.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.DefaultValidationState;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;

import java.io.IOException;
import java.util.Iterator;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AlgorithmValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TimeStampValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TstContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

class TimestampValidityBuilder extends AbstractBuilder<TimeStampValidityType> {

  /**
   * State des Timestamp
   */
  private IVSTimestamp timestampState;

  /**
   * Vergleich, ob die Qualitaet des Zertifikats den Algorithmus unterstuetzt
   */
  private IValidationState algorithmSuitabilityState;

  /**
   * With this constructor the suitability state starts null and is filled in on first use by
   * getAlgorithmSuitabilityState.
   */
  public TimestampValidityBuilder(VerificationReportBuilderContext context,
      IVSTimestamp timestampState) {
    super(context);
    this.timestampState = timestampState;
  }

  public TimestampValidityBuilder(VerificationReportBuilderContext context,
      IVSTimestamp timestampState, IValidationState algorithmSuitabilityState) {
    super(context);
    this.timestampState = timestampState;
    this.algorithmSuitabilityState = algorithmSuitabilityState;
  }

  protected CertificatePathValidityType createCertificatePathValidity() throws BuilderException {
    // Uses the first signature entry of the timestamp's signature container. If there is none,
    // the element is left out.
    IVSSignatureEntry entryState = getSignatureEntryState();
    if (entryState == null) {
      return null;
    }
    IVSCertificate certificate = entryState.getCertificateState();
    return new CertificatePathValidityBuilder(getContext(), certificate).getResult();
  }

  /**
   * @return Format-Status des Timestamp
   * @throws BuilderException
   *           Ausnahme
   */
  protected VerificationResultType createFormatOK() throws BuilderException {
    // An invalid timestamp yields ResultBuilder's indeterminate result rather than an invalid one.
    if (timestampState.isValid()) {
      return ResultBuilder.getValid();
    } else {
      return ResultBuilder.getIndetermined();
    }
  }

  /**
   * @return ID des Timestamp
   */
  protected String createId() {
    /*
     * Id des Timestamp
     */
    return null;
  }

  /**
   * @return Message-Hash Algorithmus
   * @throws BuilderException
   *           Ausnahme
   */
  protected AlgorithmValidityType createMessageHashAlgorithm() throws BuilderException {
    AlgorithmValidityType algorithmValidityType = DssVrOF.createAlgorithmValidityType();
    // The algorithm element is created first but dropped when the timestamp has no digest state,
    // which omits MessageHashAlgorithm.
    IVSDigest digestState = timestampState.getDigestState();
    if (digestState == null) {
      return null;
    }
    // DigestAlgorithm.lookupOID turns the algorithm name into an OID, and OIDTools then maps that
    // OID to the XML digest method identifier.
    algorithmValidityType.setAlgorithm(OIDTools.OID2XMLNameMap.getDigestMethodForOID(
        DigestAlgorithm.lookupOID(digestState.getAlgorithmName())));
    // This call may initialise and cache the field. It returns null only when a qualification
    // state exists but is not valid, and then Suitability stays unset.
    if (getAlgorithmSuitabilityState() != null) {
      algorithmValidityType.setSuitability(new ResultBuilder(getContext(),
          getAlgorithmSuitabilityState()).getVerificationResult());
    }
    return algorithmValidityType;
  }

  /**
   * Signatur Check
   * 
   * @return Signatur Check
   * @throws BuilderException
   *           Ausnahme
   */
  protected SignatureValidityType createSignatureOK() throws BuilderException {
    IVSSignatureEntry entryState = getSignatureEntryState();
    if (entryState == null) {
      return null;
    }
    // Passes the entry's qualification state to SignatureValidityBuilder, so an invalid entry
    // qualification also leaves the signature algorithm's suitability unset there.
    return new SignatureValidityBuilder(getContext(), entryState.getSignatureState(),
        entryState.getQualificationState()).getResult();
  }

  /**
   * Timestamp Content Builder
   * 
   * @return TimeStampContent
   * @throws BuilderException
   *           Ausnahme
   */
  protected TstContentType createTimeStampContent() throws BuilderException {
    // Content appears only when the context expands binary values; otherwise the TSTInfo details
    // are left out of the report.
    if (!getContext().isExpandBinaryValues()) {
      return null;
    }
    return new TimestampContentBuilder(getContext(), timestampState).getResult();
  }

  public IValidationState getAlgorithmSuitabilityState() {
    // set default when not set
    if (algorithmSuitabilityState == null) {
      if (getQualificationState() == null) {
        algorithmSuitabilityState = new DefaultValidationState(0);
      } else {
        if (getQualificationState().isValid()) {
          algorithmSuitabilityState = getQualificationState();
        }
      }
    }
    return algorithmSuitabilityState;
  }

  /**
   * @return Qualifikation des Timestamp
   */
  protected IVSQualification getQualificationState() {
    return timestampState.getQualificationState();
  }

  @Override
  public TimeStampValidityType getResult() throws BuilderException {
    TimeStampValidityType timestampValidity = DssVrOF.createTimeStampValidityType();
    timestampValidity.setFormatOK(createFormatOK());

    timestampValidity.setTimeStampContent(createTimeStampContent());

    timestampValidity.setMessageHashAlgorithm(createMessageHashAlgorithm());

    timestampValidity.setSignatureOK(createSignatureOK());

    timestampValidity.setCertificatePathValidity(createCertificatePathValidity());
    timestampValidity.setId(createId());
    return timestampValidity;
  }

  protected ISignatureEntry getSignatureEntry() {
    // getEntry is called on the result without a null check, so this needs a signature container
    // with at least one entry state.
    return getSignatureEntryState().getEntry();
  }

  /**
   * @return Zustand des ersten Signatureintrags oder null
   */
  protected IVSSignatureEntry getSignatureEntryState() {
    IVSSignatureContainer signatureState = timestampState.getSignatureState();
    if (signatureState == null) {
      return null;
    }
    // The loop body returns on its first pass, giving the first entry state in iteration order, or
    // null for an empty collection; the raw Iterator needs the cast.
    for (Iterator iter = signatureState.getEntryStates().iterator(); iter.hasNext();) {
      return (IVSSignatureEntry) iter.next();
    }
    return null;
  }

  /**
   * @return the timestamp
   */
  protected ITimestamp getTimestamp() {
    return timestampState.getTimestamp();
  }

  /**
   * Extrahiere die benoetigten Informationen der X509Timestamp
   * 
   * @return Timestamp Information
   * @throws BuilderException
   *           Ausnahme
   */
  protected ITimestampInfo getX509Timestamp() throws BuilderException {
    // As in TimestampContentBuilder, an IOException while reading the timestamp info becomes a
    // BuilderException.
    try {
      return getTimestamp().getTimestampInfo();
    } catch (IOException e) {
      throw new BuilderException(e);
    }
  }

}
