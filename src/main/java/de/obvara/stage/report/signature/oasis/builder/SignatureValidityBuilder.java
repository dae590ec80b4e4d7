/*
 * Builds the SignatureValidity element for one signature state. SigMathOK comes from ResultBuilder
 * applied to the whole signature state. SignatureAlgorithm names the XML signature method derived
 * from the encryption and hash algorithm names of the inner mathematical signature state. An
 * optional qualification state decides the algorithm's suitability; the two-argument constructor
 * leaves it null. Both parts are built anew on every getResult call.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.oid.OIDTools;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignature;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AlgorithmValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

class SignatureValidityBuilder extends AbstractBuilder<SignatureValidityType> {

  private final IVSSignature signatureState;

  /**
   * May be null; null means no qualification check and yields a valid suitability, not an omitted
   * one.
   */
  private final IVSQualification qualificationState;

  /**
   * Konstruktor
   * 
   * @param context
   *          Context
   * @param signatureState
   *          Zustand
   */
  public SignatureValidityBuilder(VerificationReportBuilderContext context,
      IVSSignature signatureState) {
    this(context, signatureState, null);
  }

  /**
   * Konstruktor
   * 
   * @param context
   *          Context
   * @param signatureState
   *          Zustand
   * @param qualificationState
   *          Zustand
   */
  public SignatureValidityBuilder(VerificationReportBuilderContext context,
      IVSSignature signatureState, IVSQualification qualificationState) {
    super(context);
    this.signatureState = signatureState;
    this.qualificationState = qualificationState;
  }

  private VerificationResultType createSigMathOK() {
    return new ResultBuilder(getContext(), getSignatureState()).getVerificationResult();
  }

  /**
   * Erzeuge den Algorithmus
   * 
   * @return Algorithmus
   */
  private AlgorithmValidityType createSignatureAlgorithm() {
    AlgorithmValidityType algorithmValidity = DssVrOF.createAlgorithmValidityType();

    // Both algorithm names are read from the same mathematical signature state through
    // getMathSigState, and OIDTools maps the pair to one XML signature method identifier.
    algorithmValidity.setAlgorithm(OIDTools.OID2XMLNameMap.getSignatureMethod(getMathSigState()
        .getEncryptionAlgorithmName(), getMathSigState().getHashAlgorithmName()));

    // Three cases: no qualification state gives ResultBuilder's valid result; a valid one gives
    // ResultBuilder's result for that state; an invalid one leaves Suitability unset.
    if (getQualificationState() == null) {
      algorithmValidity.setSuitability(ResultBuilder.getValid());
    } else {
      if (getQualificationState().isValid()) {
        algorithmValidity.setSuitability(new ResultBuilder(getContext(), getQualificationState())
            .getVerificationResult());
      }
    }
    return algorithmValidity;
  }

  /**
   * @return Objekt der Klasse IVSMathematicalSignature
   */
  protected IVSMathematicalSignature getMathSigState() {
    // The mathematical signature sits inside the IVSSignature state, and the algorithm names are
    // read through this accessor.
    return getSignatureState().getSignatureState();
  }

  protected IVSQualification getQualificationState() {
    return qualificationState;
  }

  @Override
  public SignatureValidityType getResult() throws BuilderException {
    SignatureValidityType signatureValidity = DssVrOF.createSignatureValidityType();
    signatureValidity.setSigMathOK(createSigMathOK());
    signatureValidity.setSignatureAlgorithm(createSignatureAlgorithm());

    return signatureValidity;
  }

  protected IVSSignature getSignatureState() {
    return signatureState;
  }

}
