/*
 * Specializes the individual report for a timestamp entry state. The detail is an
 * IndividualTimeStampReport from TimestampValidityBuilder, and no signed object identifier is
 * produced.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;

import javax.xml.bind.JAXBElement;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedObjectIdentifierType;

/**
 * The source state is a {@link IVSTimestampEntry}
 * 
 */
class IndividualTimestampReportBuilder extends
		IndividualReportBuilder<IVSTimestampEntry> {

	public IndividualTimestampReportBuilder(
			VerificationReportBuilderContext context,
			IVSTimestampEntry timestampState) {
		super(context, timestampState);
	}

	/**
	 * The detail is built from the timestamp state nested in the entry, not from the entry state
	 * itself.
	 */
	protected JAXBElement<?> createReportDetail() throws BuilderException {
		return DssVrOF
				.createIndividualTimeStampReport(new TimestampValidityBuilder(
						getContext(), getTimestampState()).getResult());
	}

	/**
	 * Timestamps get no identifier, so the report's SignedObjectIdentifier stays null.
	 */
	protected SignedObjectIdentifierType createSignedObjectIdentifier()
			throws BuilderException {
		return null;
	}

	protected IVSTimestamp getTimestampState() {
		return getState().getTimestampState();
	}
}
