/*
 * Turns the validation state of an evidence record into an EvidenceRecordValidityType for the
 * verification report. getResult sets the format result from the state's validity flag and adds an
 * empty digest algorithm list. It also adds a sequence holding one ArchiveTimeStampChain per chain
 * state, each built by ArchiveTimeStampChainBuilder with the same context, and sets a null id. A
 * BuilderException from any chain builder propagates out of getResult, so no partial report is
 * returned.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AlgorithmValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.EvidenceRecordValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.EvidenceRecordValidityType.ArchiveTimeStampSequence;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

/**
 * Evidence Record State >< EvidenceRecordValidityType
 * 
 */
class EvidenceRecordValidityBuilder extends
		AbstractBuilder<EvidenceRecordValidityType> {

	/**
	 * Source of both the validity flag and the archive timestamp chain states read by the create
	 * methods.
	 */
	private IVSEvidenceRecord state;

	public EvidenceRecordValidityBuilder(
			VerificationReportBuilderContext context, IVSEvidenceRecord state) {
		super(context);
		this.state = state;
	}

	protected List<ArchiveTimeStampChain> createArchiveTimestampChainList()
			throws BuilderException {
		// Chains are appended in the iteration order of the state's chain collection, so the
		// report keeps that order; an empty collection yields an empty list and so an empty
		// sequence.
		List<ArchiveTimeStampChain> list = new ArrayList<ArchiveTimeStampChain>();
		for (Iterator<IVSArchiveTimestampChain> it = getState()
				.getArchiveTimestampChainStates().iterator(); it.hasNext();) {
			IVSArchiveTimestampChain chain = it.next();
			list.add(new ArchiveTimeStampChainBuilder(getContext(), chain)
					.getResult());
		}
		return list;
	}

	protected ArchiveTimeStampSequence createArchiveTimeStampSequence()
			throws BuilderException {
		ArchiveTimeStampSequence sequence = new ArchiveTimeStampSequence();
		sequence.getArchiveTimeStampChain().addAll(
				createArchiveTimestampChainList());
		return sequence;
	}

	/**
	 * Returns a new empty list on every call, so the report's digest algorithm list stays empty.
	 */
	protected List<AlgorithmValidityType> createDigestAlgorithmValidityList()
			throws BuilderException {
		// sorry, not supported
		return new ArrayList<AlgorithmValidityType>();
	}

	/**
	 * Only two outcomes are possible: a valid state maps to valid, and any other state, including
	 * an invalid one, maps to indetermined rather than invalid.
	 */
	protected VerificationResultType createFormatOK() throws BuilderException {
		if (getState().isValid()) {
			return ResultBuilder.getValid();
		} else {
			return ResultBuilder.getIndetermined();
		}
	}

	protected String createId() {
		// no id available for {@link IVSEvidenceRecord}
		return null;
	}

	/**
	 * A new report object is built on every call, and nothing is cached between calls.
	 */
	public EvidenceRecordValidityType getResult() throws BuilderException {
		EvidenceRecordValidityType type = DssVrOF
				.createEvidenceRecordValidityType();
		type.setFormatOK(createFormatOK());
		type.getDigestAlgorithm().addAll(createDigestAlgorithmValidityList());
		type.setArchiveTimeStampSequence(createArchiveTimeStampSequence());
		type.setId(createId());
		return type;
	}

	/**
	 * @return the state
	 */
	public IVSEvidenceRecord getState() {
		return state;
	}

}
