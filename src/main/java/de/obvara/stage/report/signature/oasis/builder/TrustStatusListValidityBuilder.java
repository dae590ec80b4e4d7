/*
 * Builds a TrustStatusListValidity element holding only a fixed TSL tag URI and an empty ETSI
 * scheme information object; nothing is read from the context or from any trust list.
 */
package de.obvara.stage.report.signature.oasis.builder;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TrustStatusListValidityType;

import org.etsi.uri._02231.v2_.TSLSchemeInformationType;

class TrustStatusListValidityBuilder extends AbstractBuilder<TrustStatusListValidityType> {

  public TrustStatusListValidityBuilder(VerificationReportBuilderContext context) {
    super(context);
  }

  private TSLSchemeInformationType createSchemeInformation() {
    // A new, unfilled scheme information object is created on every getResult call.
    return TslOF.createTSLSchemeInformationType();
  }

  @Override
  public TrustStatusListValidityType getResult() throws BuilderException {
    TrustStatusListValidityType trustStatusListValidity = DssVrOF
        .createTrustStatusListValidityType();
    trustStatusListValidity.setTSLTag("http://uri.etsi.org/02231/TSLTag");

    trustStatusListValidity.setSchemeInformation(createSchemeInformation());
    return trustStatusListValidity;
  }
}
