/*
 * Builds the ArchiveTimeStampValidityType for one archive timestamp of an evidence record.
 * getResult fills it from the state in turn: a format verdict from the state's validity, the
 * digest algorithm with its suitability, the reduced hash tree copied level by level, and the
 * nested timestamp validity from TimestampValidityBuilder. The optional hash tree renewal state
 * from the enclosing chain only affects the algorithm suitability; the Id stays null.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IPartialHashTree;
import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSHashtreeRenewal;
import de.obvara.security.method.ers.validation.IVSTimestampRenewal;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.IDigest;

import java.util.List;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AlgorithmValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ArchiveTimeStampValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ArchiveTimeStampValidityType.ReducedHashTree;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ArchiveTimeStampValidityType.ReducedHashTree.PartialHashTree;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.HashValueType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TimeStampValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

/**
 * Der Builder wird in einem ArchiveTimeStampChainBuilder eingesetzt, um die
 * Repraesentation der {@link IVSArchiveTimestamp} aus einer ERS zu erzeugen
 * 
 */
class ArchiveTimeStampValidityBuilder extends
		AbstractBuilder<ArchiveTimeStampValidityType> {

	private IVSArchiveTimestamp state;

	private IVSHashtreeRenewal hashtreeRenewalState;

	/**
	 * @param context
	 * @param state
	 * @param hashtreeRenewalState
	 *            . There can be no such renewal -> null
	 */
	public ArchiveTimeStampValidityBuilder(
			VerificationReportBuilderContext context,
			IVSArchiveTimestamp state, IVSHashtreeRenewal hashtreeRenewalState) {
		super(context);
		this.state = state;
		this.hashtreeRenewalState = hashtreeRenewalState;
	}

	/**
	 * The algorithm name is mapped to its OID and then to the XML digest method name; without a
	 * name, the algorithm stays unset. Suitability is plain valid when no renewal exists,
	 * otherwise ResultBuilder's verdict on the renewal state.
	 */
	protected AlgorithmValidityType createDigestAlgorithmValidity() {
		AlgorithmValidityType actual = DssVrOF.createAlgorithmValidityType();
		String algUri = getState().getHashTreeState().getDigestAlgorithm();
		if (algUri != null) {
			actual.setAlgorithm(OIDTools.OID2XMLNameMap
					.getDigestMethodForOID(DigestAlgorithm
							.lookupOID(algUri)));
		}
		if (getHashtreeRenewalState() == null) {
			actual.setSuitability(ResultBuilder.getValid());
		} else {
			actual.setSuitability(new ResultBuilder(getContext(),
					getHashtreeRenewalState()).getVerificationResult());
		}
		return actual;
	}

	/**
	 * An invalid state is reported as indetermined, never as invalid.
	 */
	protected VerificationResultType createFormatOK() throws BuilderException {
		if (getState().isValid()) {
			return ResultBuilder.getValid();
		}
		return ResultBuilder.getIndetermined();
	}

	/**
	 * The Id is null for every timestamp, so JAXB leaves the attribute out.
	 */
	protected String createId() {
		return null;
	}

	/**
	 * Walks from the timestamp's own partial hash tree up through getParent until null, turning
	 * each level into one PartialHashTree with its digests in list order. For example, levels with
	 * 2 and then 1 digests give two entries holding 2 and 1 hash values. getImpl must return an
	 * IArchiveTimeStamp. No tree gives null, which omits the element.
	 */
	protected ReducedHashTree createReducedHashTree() {
		IPartialHashTree partialHashTree = ((IArchiveTimeStamp) getState()
				.getValidationTarget().getImpl()).getReducedHashTree();
		if (partialHashTree == null) {
			return null;
		}
		ReducedHashTree hashtree = new ReducedHashTree();
		while (partialHashTree != null) {
			PartialHashTree part = new PartialHashTree();
			for (IDigest internalHash : (List<IDigest>) (List) partialHashTree.getDigests()) {
				HashValueType hvt = DssVrOF.createHashValueType();
				hvt.setHashValue(internalHash.getBytes());
				part.getHashValue().add(hvt);
			}
			hashtree.getPartialHashTree().add(part);
			partialHashTree = partialHashTree.getParent();
		}

		return hashtree;
	}

	/**
	 * Uses the timestamp's own renewal state, which is separate from the hash tree renewal held by
	 * this builder.
	 */
	protected TimeStampValidityType createTimeStampValidity()
			throws BuilderException {
		IVSTimestampRenewal renewalState = getState().getRenewalState();
		TimestampValidityBuilder underBuilder = new TimestampValidityBuilder(
				getContext(), getState().getTimestampState(), renewalState);
		return underBuilder.getResult();
	}

	public IVSHashtreeRenewal getHashtreeRenewalState() {
		return hashtreeRenewalState;
	}

	/**
	 * The nested timestamp is built last, after the cheaper fields; a BuilderException from it or
	 * from createFormatOK aborts the whole element.
	 */
	@Override
	public ArchiveTimeStampValidityType getResult() throws BuilderException {
		ArchiveTimeStampValidityType actual = DssVrOF
				.createArchiveTimeStampValidityType();

		actual.setFormatOK(createFormatOK());
		actual.setDigestAlgorithm(createDigestAlgorithmValidity());
		actual.setReducedHashTree(createReducedHashTree());
		actual.setTimeStamp(createTimeStampValidity());
		actual.setId(createId());
		return actual;
	}

	public IVSArchiveTimestamp getState() {
		return state;
	}

}
