/*
 * Supplies the evidence record parts of an individual report entry to IndividualReportBuilder. The
 * detail is the EvidenceRecordValidityBuilder result for the entry's evidence record state,
 * wrapped in an evidence record report element. No signed object identifier is given.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.method.ers.validation.IVSEvidenceRecordEntry;

import javax.xml.bind.JAXBElement;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedObjectIdentifierType;

class EvidenceRecordReportBuilder
		extends IndividualReportBuilder<IVSEvidenceRecordEntry> {

	public EvidenceRecordReportBuilder(
			VerificationReportBuilderContext context,
			IVSEvidenceRecordEntry entry) {
		super(context, entry);
	}

	@Override
	protected JAXBElement<?> createReportDetail() throws BuilderException {
		IVSEvidenceRecord evidenceRecordState = getEvidenceRecordState();
		return DssVrOF
				.createEvidenceRecordReport(new EvidenceRecordValidityBuilder(
						getContext(), evidenceRecordState).getResult());
	}

	@Override
	protected SignedObjectIdentifierType createSignedObjectIdentifier()
			throws BuilderException {
		return null;
	}

	/**
	 * Reads the evidence record state from the entry state held by the base class.
	 */
	protected IVSEvidenceRecord getEvidenceRecordState() {
		return getState().getEvidenceRecordState();
	}
}
