/*
 * Gathers the CRLs, OCSP responses and public-key certificates referenced by a validation state
 * tree that has already been computed, and packs them into an ExtendedValidationData. collect()
 * first walks the state held since construction with an anonymous ValidationStateWalker that fills
 * three sets, then turns those sets into arrays. The inherited revocation depth and type decide
 * which certificate and revocation states are walked and recorded. The sets live on the instance
 * and are not cleared here, so a second collect() adds to what the first one found.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.RevocationInfoDepth;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * A {@link IValidationDataCollector} to be used for given validation states.
 * 
 * 
 */
public class EntryStateValidationDataCollector extends
		CommonValidationDataCollector {
	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final IValidationState state;

	/**
	 * Hash sets keep only one copy of a CRL, response or certificate that the walk reaches more
	 * than once, judged by the elements' equals.
	 */
	private final Set<IX509CRL> crls = new HashSet<IX509CRL>();

	private final Set<IOCSPResponse> ocsps = new HashSet<IOCSPResponse>();

	private final Set<IX509PublicKeyCertificate> certificates = new HashSet<IX509PublicKeyCertificate>();

	public EntryStateValidationDataCollector(IValidationState state) {
		super();
		this.state = state;
	}

	@Override
	public IExtendedValidationData collect() throws IOException {
		// The walk has to finish before the conversion, because the conversion only reads what the
		// sets hold at that moment.
		collect(getState());
		return createExtendedValidationData();
	}

	protected void collect(IValidationState state) {
		ValidationStateWalker walker = new ValidationStateWalker() {
			@Override
			protected void basicVisit(IVSCertificate state) {
				// A certificate state without a validation target adds nothing, but it is still
				// passed on to the walker's default handling.
				if (state.getValidationTarget() != null) {
					// The target's implementation is cast to an X.509 certificate, and only
					// public-key certificates pass the instanceof check and are kept.
					IX509Certificate certificate = (IX509Certificate) state
							.getValidationTarget().getImpl();
					if (certificate instanceof IX509PublicKeyCertificate) {
						getCertificates().add(
								(IX509PublicKeyCertificate) certificate);
					}
				}
				super.basicVisit(state);
			}

			@Override
			public void visit(IVSCertificate state) {
				// At SIGNER depth only the certificate itself is recorded, and the walker's own
				// visit logic for the certificate is bypassed.
				if (getRevocationInfoDepth() == RevocationInfoDepth.SIGNER) {
					basicVisit(state);
				} else {
					super.visit(state);
				}
			}

			@Override
			public void visit(IVSCRLRequest state) {
				// Returning early also skips super.visit, so nothing below a CRL request that is
				// filtered out or invalid is walked.
				if (!getRevocationInfoType().isCrl()) {
					return;
				}
				if (!state.isValid()) {
					return;
				}
				IX509CRL crl = state.getCRL();
				if (crl != null) {
					getCrls().add(crl);
				}
				super.visit(state);
			}

			@Override
			public void visit(IVSOCSPRequest state) {
				if (!getRevocationInfoType().isOcsp()) {
					return;
				}
				if (!state.isValid()) {
					return;
				}
				IOCSPResponse ocspResponse = state.getResponse();
				if (ocspResponse != null) {
					getOcsps().add(ocspResponse);
				}
				super.visit(state);
			}
		};
		walker.visit(getState());
	}

	protected IExtendedValidationData createExtendedValidationData() {
		Set crls = getCrls();
		Set ocsps = getOcsps();
		Set certificates = getCertificates();
		// Each set becomes a typed array of its own size, so an empty set yields a zero-length
		// array rather than null.
		return new ExtendedValidationData(
				(IX509CRL[]) crls.toArray(new IX509CRL[crls.size()]),
				(IOCSPResponse[]) ocsps.toArray(new IOCSPResponse[ocsps.size()]),
				(IX509PublicKeyCertificate[]) certificates
						.toArray(new IX509PublicKeyCertificate[certificates
								.size()]));
	}

	protected Set<IX509PublicKeyCertificate> getCertificates() {
		return certificates;
	}

	protected Set<IX509CRL> getCrls() {
		return crls;
	}

	protected Set<IOCSPResponse> getOcsps() {
		return ocsps;
	}

	/**
	 * @return Returns the state.
	 */
	public IValidationState getState() {
		return state;
	}
}
