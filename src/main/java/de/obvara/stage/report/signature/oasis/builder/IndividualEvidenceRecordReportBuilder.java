/*
 * Builds an IndividualReportType for a signature entry state. The signed object identifier comes
 * from SignedObjectIdentifierBuilder applied to the underlying entry, and the major result comes
 * from ResultBuilder applied to the state. The details hold a single DetailedSignatureReport
 * element from DetailSignatureReportBuilder. It assembles the same parts as
 * IndividualSignatureReportBuilder but extends AbstractBuilder directly instead of
 * IndividualReportBuilder.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;

import javax.xml.bind.JAXBElement;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.DetailedSignatureReportType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.IndividualReportType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedObjectIdentifierType;

/**
 * The source state is a {@link IVSSignatureEntry}
 * 
 */
class IndividualEvidenceRecordReportBuilder extends
		AbstractBuilder<IndividualReportType> {

	private final IVSSignatureEntry signatureEntryState;

	public IndividualEvidenceRecordReportBuilder(
			VerificationReportBuilderContext context,
			IVSSignatureEntry signatureEntryState) {
		super(context);
		this.signatureEntryState = signatureEntryState;
	}

	private DetailedSignatureReportType createDetailedSignatureReport()
			throws BuilderException {
		return new DetailSignatureReportBuilder(getContext(),
				getSignatureEntryState()).getResult();
	}

	private SignedObjectIdentifierType createSignedObjectIdentifier()
			throws BuilderException {
		// The identifier is built from the raw entry behind the state, not from the validation
		// state itself.
		return new SignedObjectIdentifierBuilder(getContext(),
				getSignatureEntry()).getResult();
	}

	public IndividualReportType getResult() throws BuilderException {
		IndividualReportType type = DssVrOF.createIndividualReportType();
		type.setSignedObjectIdentifier(createSignedObjectIdentifier());
		type.setResult(new ResultBuilder(getContext(), signatureEntryState)
				.getResult());
		// The AnyType is attached before it is filled; because the report holds the same object,
		// the element added afterwards still appears in its details.
		AnyType details = DssCoreOF.createAnyType();
		type.setDetails(details);
		JAXBElement<DetailedSignatureReportType> element = DssVrOF
				.createDetailedSignatureReport(createDetailedSignatureReport());
		details.getAny().add(element);
		return type;
	}

	protected ISignatureEntry getSignatureEntry() {
		// Unwraps the signature entry that the validation state refers to.
		return signatureEntryState.getEntry();
	}

	/**
	 * @return the signatureEntryState
	 */
	protected IVSSignatureEntry getSignatureEntryState() {
		return signatureEntryState;
	}

}
