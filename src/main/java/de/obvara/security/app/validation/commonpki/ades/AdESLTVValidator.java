package de.obvara.security.app.validation.commonpki.ades;

import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.common.ValidationStateWalker;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.VSAdESLTV;
import de.obvara.security.validation.IVSAdESLTV;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSRevocation;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Validate the requirements for the AdES-LTV profile. The resulting state is
 * raised to 2 when a certificate lacks revocation information or a revocation
 * request has no origin, and to 3 when revocation information was obtained
 * externally.
 * 
 * 
 */
public class AdESLTVValidator {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	static private final ILogger Log = PACKAGE.Log;

	private final int severity;

	public AdESLTVValidator() {
		this(0);
	}

	/**
	 * 
	 * @param severity
	 */
	public AdESLTVValidator(int severity) {
		super();
		this.severity = severity;
	}

	/**
	 * @return the severity
	 */
	public int getSeverity() {
		return severity;
	}

	/**
	 * Validate the target entry.
	 * 
	 * CRL, OCSP
	 * 
	 * The validity of revocation requests is not validated.
	 * 
	 */
	public IVSAdESLTV validate(IValidationState state,
			final IValidationParameters parameters) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Validating LTV requirements...");
		}
		// Starts at state 0; increaseState only raises the level, so the result is the worst
		// finding, e.g. a 2 followed by a 3 gives 3.
		final VSAdESLTV result = new VSAdESLTV(state.getValidationTarget(), 0);
		result.setSeverity(getSeverity());
		ValidationStateWalker visitor = new ValidationStateWalker() {

			@Override
			protected void basicVisit(IVSCertificate state) {
				// Undefined certificate states are not judged, but their children are still
				// visited below.
				if (!state.isUndefined()) {
					if (needsRevocationCheck(state.getX509Certificate())) {
						// OCSP is preferred; the CRL state is consulted only when OCSP is missing
						// or undefined.
						IVSRevocation revocationState = state.getOCSPState();
						if ((revocationState == null)
								|| revocationState.isUndefined()) {
							revocationState = state.getCRLState();
						}
						if ((revocationState == null)
								|| revocationState.isUndefined()) {
							// no revocation state
							result.increaseState(2);
						}
					}
				}
				// Keeps the walk going into nested states such as revocation requests, which are
				// checked in the visit overloads.
				super.basicVisit(state);
			}

			@Override
			public void visit(IVSCertificatePath state) {
				// Overrides the default traversal so the trust anchor is skipped; it needs no
				// revocation data.
				IX509Certificate trustAnchor = state.getTrustAnchor();
				for (IVSCertificate certificateState : state
						.getCertificateStates()) {
					// certificate is trust anchor and is not checked
					if ((trustAnchor != null)
							&& trustAnchor.equals(certificateState
									.getX509Certificate())) {
						continue;
					} else {
						super.visit(certificateState);
					}
				}
			}

			protected void checkRevocationRequest(
					IVSRevocationRequest revocationRequestState) {
				// A missing origin means the source of the revocation data is unknown, which
				// counts as a lack of it (state 2).
				if (revocationRequestState.getOrigin() == null) {
					// revocation request without origin
					result.increaseState(2);
				} else {
					// revocation info is not embedded in the CMS
					// we need external info
					if (revocationRequestState.getOrigin().isExternal()) {
						result.increaseState(3);
					}
				}
			}

			protected boolean needsRevocationCheck(
					IX509Certificate certificate) {
				// Null, self-signed and OCSP-nocheck certificates are exempt from revocation
				// checks.
				if (certificate == null) {
					return false;
				}
				if (CertificateTools.isSelfSigned(certificate)) {
					return false;
				}
				// id-pkix-ocsp-nocheck
				if (certificate.getExtensionValue("1.3.6.1.5.5.7.48.1.5") != null) {
					return false;
				}
				return true;
			}

			@Override
			public void visit(IVSCRLRequest state) {
				// The request is judged before descending so nested requests are checked too.
				checkRevocationRequest(state);
				super.visit(state);
			}

			@Override
			public void visit(IVSOCSPRequest state) {
				checkRevocationRequest(state);
				super.visit(state);
			}
		};
		visitor.visit(state);
		return result;
	}

}
