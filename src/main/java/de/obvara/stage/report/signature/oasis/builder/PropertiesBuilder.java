/*
 * Splits a signature entry state into signed and unsigned properties, each built by its own
 * builder from the same state and context, and returns them together in one PropertiesType. An
 * exception from either builder ends getResult, so no partial result is returned.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.validation.IVSSignatureEntry;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.PropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedPropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.UnsignedPropertiesType;

/**
 * {@link IVSSignatureEntry} state >< PropertiesType
 * 
 */
class PropertiesBuilder extends AbstractBuilder<PropertiesType> {
	/**
	 * The shared source state passed unchanged to both property builders.
	 */
	private final IVSSignatureEntry signatureEntryState;

	public PropertiesBuilder(VerificationReportBuilderContext context,
			IVSSignatureEntry signatureEntryState) {
		super(context);
		this.signatureEntryState = signatureEntryState;
	}

	private SignedPropertiesType createSignedProperties()
			throws BuilderException {
		return new SignedPropertiesBuilder(getContext(), signatureEntryState)
				.getResult();
	}

	private UnsignedPropertiesType createUnsignedProperties()
			throws BuilderException {
		return new UnsignedPropertiesBuilder(getContext(), signatureEntryState)
				.getResult();
	}

	public PropertiesType getResult() throws BuilderException {
		PropertiesType type = DssVrOF.createPropertiesType();
		// Signed properties are built before unsigned ones, so a failure in the first means the
		// second is never attempted.
		type.setSignedProperties(createSignedProperties());
		type.setUnsignedProperties(createUnsignedProperties());
		return type;
	}

}
