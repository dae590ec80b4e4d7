/*
 * Builds the TstContent element for a timestamp state by reading its parsed timestamp info and
 * copying fields into a DSS core TstInfo. createTstInfo fetches the info once through
 * getTimestampInfo, which turns an IOException into a BuilderException. A failed read therefore
 * aborts the whole result instead of omitting the element, unlike the attribute lookups in
 * SignedPropertiesBuilder.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IVSTimestamp;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

import oasis.names.tc.dss._1_0.core.schema.TstInfo;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TstContentType;
import oasis.names.tc.saml._1_0.assertion.NameIdentifierType;

/**
 * Der Inhalt des Zeitstempels.
 */
class TimestampContentBuilder extends AbstractBuilder<TstContentType> {

  private IVSTimestamp timestampState;

  public TimestampContentBuilder(VerificationReportBuilderContext context,
      IVSTimestamp timestampState) {
    super(context);
    this.timestampState = timestampState;
  }

  /**
   * Generiere {@link TstInfo} Repräsentation
   */
  protected TstInfo createTstInfo() throws BuilderException {
    ITimestampInfo x509Timestamp = getTimestampInfo();
    TstInfo tstInfo = DssCoreOF.createTstInfo();
    // The timestamp's generation time becomes CreationTime via the inherited XML calendar helper.
    tstInfo.setCreationTime(toXMLGregorianCalender(x509Timestamp.getGenTime()));

    // The inherited toDuration combines the three accuracy parts (seconds, milliseconds and
    // microseconds) into the single XML duration used as ErrorBound.
    tstInfo.setErrorBound(toDuration(x509Timestamp.getAccuracySeconds(), x509Timestamp
        .getAccuracyMillis(), x509Timestamp.getAccuracyMicros()));
    tstInfo.setOrdered(x509Timestamp.getOrdering());
    tstInfo.setPolicy(x509Timestamp.getPolicy());
    tstInfo.setSerialNumber(x509Timestamp.getSerialNumber());

    X500Principal tsa = x509Timestamp.getTsa();
    // The TSA name is optional; without it no TSA element is written, otherwise the
    // X500Principal's toString form becomes the SAML NameIdentifier value.
    if (tsa != null) {
      NameIdentifierType nameIdentifierType = SamlV1OF.createNameIdentifierType();
      nameIdentifierType.setValue(tsa.toString());
      tstInfo.setTSA(nameIdentifierType);
    }
    return tstInfo;
  }

  @Override
  public TstContentType getResult() throws BuilderException {
    TstContentType tstContentType = DssVrOF.createTstContentType();
    tstContentType.setTstInfo(createTstInfo());
    return tstContentType;
  }

  protected ITimestamp getTimestamp() {
    return timestampState.getTimestamp();
  }

  protected ITimestampInfo getTimestampInfo() throws BuilderException {
    try {
      return getTimestamp().getTimestampInfo();
    } catch (IOException e) {
      throw new BuilderException(e);
    }
  }
}
