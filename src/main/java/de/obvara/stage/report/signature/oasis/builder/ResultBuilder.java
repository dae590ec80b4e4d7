/*
 * Maps validation states to OASIS DSS ResultMajor URNs. Static helpers return fresh
 * VerificationResultType objects with a fixed major value. An instance reads its state and returns
 * the same URN either as a core Result from getResult or as a VerificationResultType from
 * getVerificationResult.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.validation.IValidationState;

import oasis.names.tc.dss._1_0.core.schema.Result;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

/**
 * {@link IValidationState} state >< VerificationResultType
 * 
 */
class ResultBuilder extends AbstractBuilder<Result> {

	private static final String MAJOR_VALID = "urn:oasis:names:tc:dss:1.0:detail:valid";

	private static final String MAJOR_INVALID = "urn:oasis:names:tc:dss:1.0:detail:invalid";

	private static final String MAJOR_INDETERMINED = "urn:oasis:names:tc:dss:1.0:detail:indetermined";

	/**
	 * Each helper call returns a new object, so a caller can change it without affecting other
	 * reports.
	 */
	public static VerificationResultType getIndetermined() {
		VerificationResultType type = DssVrOF.createVerificationResultType();
		type.setResultMajor(MAJOR_INDETERMINED);
		return type;
	}

	public static VerificationResultType getInvalid() {
		VerificationResultType type = DssVrOF.createVerificationResultType();
		type.setResultMajor(MAJOR_INVALID);
		return type;
	}

	public static VerificationResultType getValid() {
		VerificationResultType type = DssVrOF.createVerificationResultType();
		type.setResultMajor(MAJOR_VALID);
		return type;
	}

	private final IValidationState validationState;

	public ResultBuilder(VerificationReportBuilderContext context,
			IValidationState validationState) {
		super(context);
		this.validationState = validationState;
	}

	/**
	 * isValid is checked first, so a state that reports both valid and invalid counts as valid; a
	 * state that is neither becomes indetermined.
	 */
	private String getMajorState() {
		String majorState;
		if (validationState.isValid()) {
			majorState = MAJOR_VALID;
		} else if (validationState.isInvalid()) {
			majorState = MAJOR_INVALID;
		} else {
			majorState = MAJOR_INDETERMINED;
		}
		return majorState;
	}

	public Result getResult() throws BuilderException {
		Result result = DssCoreOF.createResult();
		String majorState = getMajorState();
		result.setResultMajor(majorState);
		return result;
	}

	/**
	 * Same mapping as getResult, but it returns the verification report type and throws no
	 * BuilderException.
	 */
	public VerificationResultType getVerificationResult() {
		VerificationResultType result = DssVrOF.createVerificationResultType();
		String majorState = getMajorState();
		result.setResultMajor(majorState);
		return result;
	}

}
