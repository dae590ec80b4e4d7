/*
 * Template for per-object reports: getResult fixes the shape of an IndividualReportType, and
 * subclasses supply the signed object identifier and the single detail element. The major result
 * always comes from ResultBuilder applied to the stored validation state, so subclasses control
 * only the identifier and the detail.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.validation.IValidationState;

import javax.xml.bind.JAXBElement;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.IndividualReportType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedObjectIdentifierType;

/**
 * Parent for IndividualTimestampReportBuilder and
 * IndividualSignatureReportBuilder
 * 
 */
abstract class IndividualReportBuilder<S extends IValidationState> extends
		AbstractBuilder<IndividualReportType> {

	private final S state;

	protected IndividualReportBuilder(VerificationReportBuilderContext context,
			S state) {
		super(context);
		this.state = state;
	}

	/**
	 * Returns the one element placed under Details; the signature subclass gives a
	 * DetailedSignatureReport and the timestamp subclass an IndividualTimeStampReport.
	 */
	protected abstract JAXBElement<?> createReportDetail()
			throws BuilderException;

	/**
	 * May return null, as the timestamp subclass does, in which case the report carries no signed
	 * object identifier.
	 */
	protected abstract SignedObjectIdentifierType createSignedObjectIdentifier()
			throws BuilderException;

	public IndividualReportType getResult() throws BuilderException {
		IndividualReportType type = DssVrOF.createIndividualReportType();
		type.setSignedObjectIdentifier(createSignedObjectIdentifier());
		type.setResult(new ResultBuilder(getContext(), getState()).getResult());
		AnyType details = DssCoreOF.createAnyType();
		type.setDetails(details);
		// The detail is created after the details container is attached, which works because the
		// container is filled in place.
		JAXBElement<?> element = createReportDetail();
		details.getAny().add(element);
		return type;
	}

	/**
	 * @return the state
	 */
	public S getState() {
		return state;
	}

}
