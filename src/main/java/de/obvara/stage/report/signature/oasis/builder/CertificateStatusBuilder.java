/*
 * Builds the certificate status element for one certificate validation state from its OCSP and CRL
 * results. getRevocationState picks the single revocation state to report. Revocation info and
 * revocation evidence are both derived from that state and from the request state that
 * getRevocationRequestState chooses. The OK result comes separately from ResultBuilder. Each
 * element comes back null when its inputs are missing, which leaves the matching part out.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSRevocation;
import de.obvara.security.validation.IVSRevocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CRLValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateStatusType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.OCSPValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

class CertificateStatusBuilder extends AbstractBuilder<CertificateStatusType> {

	private final IVSCertificate certificateState;

	public CertificateStatusBuilder(VerificationReportBuilderContext context,
			IVSCertificate certificateState) {
		super(context);
		this.certificateState = certificateState;
	}

	private VerificationResultType createCertStatusOk() {
		return new ResultBuilder(getContext(), certificateState)
				.getVerificationResult();
	}

	/**
	 * Returns null if the request state, its signature state or its certificate state is missing,
	 * so CRLValidityBuilder only receives a request that has both states. The cast expects every
	 * request of a CRL state to be a CRL request.
	 */
	private CRLValidityType createCRLValidity(IVSCRL crlState)
			throws BuilderException {
		IVSCRLRequest revocationRequestState = (IVSCRLRequest) getRevocationRequestState(crlState);
		if (revocationRequestState == null) {
			return null;
		}
		if (revocationRequestState.getSignatureState() == null) {
			return null;
		}
		if (revocationRequestState.getCertificateState() == null) {
			return null;
		}
		return new CRLValidityBuilder(getContext(), revocationRequestState)
				.getResult();
	}

	/**
	 * Returns null when there is no request or the chosen request carries no response.
	 */
	private OCSPValidityType createOCSCPValidity(IVSOCSP ocspState)
			throws BuilderException {
		IVSOCSPRequest revocationRequestState = (IVSOCSPRequest) getRevocationRequestState(ocspState);
		if (revocationRequestState == null
				|| revocationRequestState.getResponse() == null) {
			return null;
		}
		return new OCSPValidityBuilder(getContext(), revocationRequestState)
				.getResult();
	}

	private CertificateStatusType.RevocationEvidence createRevocationEvidence()
			throws BuilderException {
		IVSRevocation revocationState = getRevocationState();
		// An undefined state yields no evidence. A state that is neither OCSP nor CRL throws
		// IllegalArgumentException rather than producing empty evidence.
		if (revocationState == null || revocationState.isUndefined()) {
			return null;
		}
		CertificateStatusType.RevocationEvidence revocationEvidence = DssVrOF.createCertificateStatusTypeRevocationEvidence();
		if (revocationState instanceof IVSOCSP) {
			revocationEvidence.setOCSPValidity(createOCSCPValidity((IVSOCSP) revocationState));
		}
		else if (revocationState instanceof IVSCRL) {
			revocationEvidence
					.setCRLValidity(createCRLValidity((IVSCRL) revocationState));
		}
		else {
			throw new IllegalArgumentException("unsupported IVSRevocation implementation");
		}
		return revocationEvidence;
	}

	private CertificateStatusType.RevocationInfo createRevocationInfo() throws BuilderException {
		IVSRevocation revocationState = getRevocationState();
		// Revocation info is reported only for a state that is invalid and has at least one
		// request.
		if (revocationState == null || !revocationState.isInvalid()) {
			return null;
		}
		IVSRevocationRequest revocationRequestState = getRevocationRequestState(revocationState);
		if (revocationRequestState == null) {
			return null;
		}
		final RevocationInfoBuilder revocationInfoBuilder = new RevocationInfoBuilder(
				getContext(), revocationRequestState);
		return revocationInfoBuilder.getResult();
	}

	private IVSCRL getCRLState() {
		return certificateState.getCRLState();
	}

	private IVSOCSP getOCSPState() {
		return certificateState.getOCSPState();
	}

	@Override
	public CertificateStatusType getResult() throws BuilderException {
		CertificateStatusType result = DssVrOF.createCertificateStatusType();
		result.setCertStatusOK(createCertStatusOk());
		result.setRevocationInfo(createRevocationInfo());
		result.setRevocationEvidence(createRevocationEvidence());
		return result;
	}

	/**
	 * With several requests, the list is copied before sorting, so the state's own list keeps its
	 * order. The copy is sorted by ascending severity, and because the sort is stable the earlier
	 * of two equal requests comes first. For example, severities 3, 1, 1 select the second
	 * request.
	 */
	private IVSRevocationRequest getRevocationRequestState(
			IVSRevocation revocationState) {
		if (revocationState == null || revocationState.getRequestStates().isEmpty()) {
			return null;
		}
		if (revocationState.getRequestStates().size() == 1) {
			return revocationState.getRequestStates().get(0);
		}
		List<IVSRevocationRequest> states = new ArrayList<IVSRevocationRequest>(
				revocationState.getRequestStates());
		Collections.sort(states, new Comparator<IVSRevocationRequest>() {

			@Override
			public int compare(IVSRevocationRequest o1, IVSRevocationRequest o2) {
				if (o1.getSeverity() < o2.getSeverity()) {
					return -1;
				}
				else if (o1.getSeverity() == o2.getSeverity()) {
					return 0;
				}
				return 1;
			}

		});
		return states.get(0);
	}

	/**
	 * OCSP takes precedence over CRL. Each state is first discarded if it is undefined or its
	 * severity is 2. The OCSP state is then returned if it is still present, else the CRL state,
	 * else null. So a remaining OCSP state hides even an invalid CRL state.
	 */
	private IVSRevocation getRevocationState() {
		IVSOCSP ocspState = getOCSPState();
		IVSCRL crlState = getCRLState();
		// if no state is defined OR the state is undefined.
		// undefined state should not override other states.
		if (ocspState != null
				&& (ocspState.isUndefined() || ocspState.getSeverity() == 2)) {
			ocspState = null;
		}
		if (crlState != null
				&& (crlState.isUndefined() || crlState.getSeverity() == 2)) {
			crlState = null;
		}
		if (ocspState == null) {
			if (crlState == null) {
				return null;
			}
			return crlState;
		}
		return ocspState;
	}
}
