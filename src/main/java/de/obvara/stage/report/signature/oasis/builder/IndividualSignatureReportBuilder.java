/*
 * Specializes the individual report for a signature entry state. The detail is a
 * DetailedSignatureReport built from the same state, and the identifier comes from the entry that
 * the state wraps.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;

import javax.xml.bind.JAXBElement;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedObjectIdentifierType;

/**
 * The source state is a {@link IVSSignatureEntry}
 * 
 */
class IndividualSignatureReportBuilder extends
		IndividualReportBuilder<IVSSignatureEntry> {

	public IndividualSignatureReportBuilder(
			VerificationReportBuilderContext context,
			IVSSignatureEntry signatureEntryState) {
		super(context, signatureEntryState);
	}

	/**
	 * The DetailSignatureReportBuilder result is wrapped in its JAXB element, so it serializes
	 * under the DetailedSignatureReport name.
	 */
	protected JAXBElement<?> createReportDetail() throws BuilderException {
		return DssVrOF
				.createDetailedSignatureReport(new DetailSignatureReportBuilder(
						getContext(), getState()).getResult());
	}

	protected SignedObjectIdentifierType createSignedObjectIdentifier()
			throws BuilderException {
		return new SignedObjectIdentifierBuilder(getContext(),
				getSignatureEntry()).getResult();
	}

	/**
	 * Unwraps the entry from the state for SignedObjectIdentifierBuilder.
	 */
	protected ISignatureEntry getSignatureEntry() {
		return getState().getEntry();
	}

}
