/*
 * Produces the top-level verification report for a signed document. getResult records the
 * document's validation time and, if the context asks for it, a verifier identity. It then
 * flattens the entries of every signature container and turns each one into an individual report.
 * The entry's runtime type picks the builder for signatures, timestamps or evidence records, and
 * each builder receives the same context.
 */
package de.obvara.stage.report.signature.oasis.builder;

import com.rentatix.claptz.stage.main.Stage;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.security.method.ers.validation.IVSEvidenceRecordEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestampEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oasis.names.tc.dss._1_0.core.schema.VerificationTimeInfoType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.IdentifierType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.IndividualReportType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationReportType;
import oasis.names.tc.saml._1_0.assertion.NameIdentifierType;

public class VerificationReportBuilder extends
		AbstractBuilder<VerificationReportType> {

	private final IVSSignedDocument signedDocumentState;

	public VerificationReportBuilder(VerificationReportBuilderContext context,
			IVSSignedDocument signedDocumentState) {
		super(context);
		this.signedDocumentState = signedDocumentState;
	}

	/**
	 * Each of these three helpers hands one entry to a dedicated builder with the shared context
	 * and passes its BuilderException straight up.
	 */
	private IndividualReportType createEvidenceRecordReport(
			IVSEvidenceRecordEntry evidenceRecordEntryState)
			throws BuilderException {
		return new EvidenceRecordReportBuilder(getContext(),
				evidenceRecordEntryState).getResult();
	}

	private IndividualReportType createIndividualSignatureReport(
			IVSSignatureEntry signatureEntryState) throws BuilderException {
		return new IndividualSignatureReportBuilder(getContext(),
				signatureEntryState).getResult();
	}

	private IndividualReportType createIndividualTimestampReport(
			IVSTimestampEntry timestampEntryState) throws BuilderException {
		return new IndividualTimestampReportBuilder(getContext(),
				timestampEntryState).getResult();
	}

	private VerificationTimeInfoType createVerificationTimeInfo()
			throws BuilderException {
		// The time reported is the document's stored validation time rather than the current
		// clock, so rebuilding the report gives the same value.
		VerificationTimeInfoType verificationTimeInfo = DssCoreOF
				.createVerificationTimeInfoType();
		verificationTimeInfo
				.setVerificationTime(toXMLGregorianCalender(getVerificationTime()));
		return verificationTimeInfo;
	}

	private IdentifierType createVerifierIdentity() {
		// With the option off, null makes the VerifierIdentity element absent from the output.
		if (!getContext().isIncludeVerifier()) {
			return null;
		}

		IdentifierType verifierIdentity = DssVrOF.createIdentifierType();
		NameIdentifierType nameIdentifier = SamlV1OF
				.createNameIdentifierType();
		verifierIdentity.setSAMLv1Identifier(nameIdentifier);
		String name = Stage.get().getName();
		// The version is joined as major.minor.micro; a stage named S at 2, 1, 0 yields the
		// identifier text "S v2.1.0".
		String version = Stage.get().getMajor() + "."
				+ Stage.get().getMinor() + "." + Stage.get().getMicro();
		nameIdentifier.setValue(name + " " + "v" + version);
		return verifierIdentity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.stage.report.signature.oasis.builder.AbstractBuilder#getResult()
	 */
	@Override
	public VerificationReportType getResult() throws BuilderException {
		VerificationReportType dto = DssVrOF
				.createVerificationReportType();
		dto.setVerificationTimeInfo(createVerificationTimeInfo());
		dto.setVerifierIdentity(createVerifierIdentity());

		// Entries are visited container by container, in list order, and reports are appended in
		// that same order. The instanceof chain is checked top to bottom, so the first matching
		// type wins. An entry matching none of the three types adds no report.
		for (IVSSignatureContainerEntry entryState : getSignatureEntryStates()) {
			if (entryState instanceof IVSSignatureEntry) {
				dto.getIndividualReport().add(
						createIndividualSignatureReport((IVSSignatureEntry) entryState));
			} else if (entryState instanceof IVSTimestampEntry) {
				dto.getIndividualReport().add(
						createIndividualTimestampReport((IVSTimestampEntry) entryState));
			} else if (entryState instanceof IVSEvidenceRecordEntry) {
				dto.getIndividualReport().add(
						createEvidenceRecordReport((IVSEvidenceRecordEntry) entryState));
			}
		}

		return dto;
	}

	/**
	 * Builds a fresh flat list so that getResult can walk all entries in one loop; a document with
	 * no containers yields an empty list and a report with no individual reports.
	 */
	private List<IVSSignatureContainerEntry> getSignatureEntryStates() {
		List<IVSSignatureContainerEntry> ret = new ArrayList<IVSSignatureContainerEntry>();
		for (IVSSignatureContainer signatureContainerState : signedDocumentState
				.getSignatureContainerStates()) {
			ret.addAll(signatureContainerState.getEntryStates());
		}
		return ret;
	}

	private Date getVerificationTime() {
		return signedDocumentState.getValidationTime();
	}

}
