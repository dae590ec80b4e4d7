/*
 * Builds the detailed report for one signature entry state. getResult sets a format result from
 * the entry's validity, then adds its properties, the visible-content flag, the signature check
 * and the path validity of the signer certificate state. Manifest results stay null. Each part
 * comes from its own builder, and all of them share the same context.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.signature.CommonSignatureEntryAttributes;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureEntry;

import oasis.names.tc.dss._1_0.core.schema.VerifyManifestResultsType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.DetailedSignatureReportType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.PropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

class DetailSignatureReportBuilder
		extends AbstractBuilder<DetailedSignatureReportType> {

	private final IVSSignatureEntry signatureEntryState;

	public DetailSignatureReportBuilder(
			VerificationReportBuilderContext context,
			IVSSignatureEntry signatureEntry) {
		super(context);
		this.signatureEntryState = signatureEntry;
	}

	/**
	 * Uses the constructor without the flag, so the signer certificate itself is listed among the
	 * path entries.
	 */
	private CertificatePathValidityType createCertificatePathValidity()
			throws BuilderException {
		IVSCertificate certificateState = getSignatureEntryState().getCertificateState();
		return new CertificatePathValidityBuilder(getContext(), certificateState)
				.getResult();
	}

	/**
	 * Reflects only the entry state's overall validity: valid or indeterminate, never invalid.
	 */
	private VerificationResultType createFormatOK() {
		if (getSignatureEntryState().isValid()) {
			return ResultBuilder.getValid();
		}
		return ResultBuilder.getIndetermined();
	}

	private PropertiesType createProperties() throws BuilderException {
		return new PropertiesBuilder(getContext(), getSignatureEntryState())
				.getResult();
	}

	/**
	 * Returns null rather than FALSE for a signature that is not visible, so the value is set only
	 * when it is true.
	 */
	private Boolean createSignatureHasVisibleContent() {
		if (CommonSignatureEntryAttributes
				.isPDFSignatureVisible(getSignatureEntry())) {
			return Boolean.TRUE;
		}
		return null;
	}

	/**
	 * Unlike the per-certificate signature check, the entry's signature check also receives the
	 * qualification state.
	 */
	private SignatureValidityType createSignatureOK() throws BuilderException {
		return new SignatureValidityBuilder(getContext(),
				getSignatureEntryState().getSignatureState(),
				getSignatureEntryState().getQualificationState()).getResult();
	}

	private VerifyManifestResultsType createVerifyManifestResults() {
		return null;
	}

	@Override
	public DetailedSignatureReportType getResult()
			throws BuilderException {
		DetailedSignatureReportType result = DssVrOF.createDetailedSignatureReportType();
		result.setFormatOK(createFormatOK());
		result.setProperties(createProperties());
		result.setVerifyManifestResults(createVerifyManifestResults());
		result.setSignatureHasVisibleContent(createSignatureHasVisibleContent());
		result.setSignatureOK(createSignatureOK());
		result.setCertificatePathValidity(createCertificatePathValidity());
		return result;
	}

	protected ISignatureEntry getSignatureEntry() {
		return signatureEntryState.getEntry();
	}

	protected IVSSignatureEntry getSignatureEntryState() {
		return signatureEntryState;
	}

}
