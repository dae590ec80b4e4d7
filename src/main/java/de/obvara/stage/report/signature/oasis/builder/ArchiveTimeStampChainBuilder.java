/*
 * Builds the ArchiveTimeStampChain element of an evidence record report from one archive timestamp
 * chain state. The chain's archive timestamps are processed in the order the state returns them,
 * each becoming one ArchiveTimeStampValidityType through ArchiveTimeStampValidityBuilder. An empty
 * state list gives an empty chain element.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;

import java.util.ArrayList;
import java.util.List;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ArchiveTimeStampValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.EvidenceRecordValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain;

/**
 * Der Builder erzeugt die Repraesentation der
 * {@link IVSArchiveTimestampChain} aus einer ERS.
 * 
 */
class ArchiveTimeStampChainBuilder
		extends
		AbstractBuilder<EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain> {

	private IVSArchiveTimestampChain state;

	public ArchiveTimeStampChainBuilder(VerificationReportBuilderContext context, IVSArchiveTimestampChain state) {
		super(context);
		this.state = state;
	}

	protected List<ArchiveTimeStampValidityType> createArchiveTimestampList() throws BuilderException {
		List<ArchiveTimeStampValidityType> list = new ArrayList<ArchiveTimeStampValidityType>();
		// The double cast only relabels the element type of the returned list; an element of
		// another type fails with ClassCastException when the loop reaches it.
		for (IVSArchiveTimestamp archiveTimestampState : (List<IVSArchiveTimestamp>) (List) getState()
				.getArchiveTimestampStates()) {
			list.add(createArchiveTimeStampValidity(archiveTimestampState));
		}
		return list;
	}

	protected ArchiveTimeStampValidityType createArchiveTimeStampValidity(
			IVSArchiveTimestamp state) throws BuilderException {
		// Every timestamp of the chain receives the same chain-level renewal state as its hash
		// tree renewal, so they all report the same digest algorithm suitability.
		ArchiveTimeStampValidityBuilder builder = new ArchiveTimeStampValidityBuilder(
				getContext(), state, getState().getRenewalState());
		return builder.getResult();
	}

	@Override
	public ArchiveTimeStampChain getResult() throws BuilderException {
		ArchiveTimeStampChain actual = new ArchiveTimeStampChain();
		actual.getArchiveTimeStamp().addAll(createArchiveTimestampList());
		return actual;
	}

	public IVSArchiveTimestampChain getState() {
		return state;
	}

}
