/*
 * Walks a tree of validation states depth first, starting from any IValidationState. The generic
 * visit picks the specific overload with instanceof tests, and each overload passes its child
 * states back into visit, so a subclass can override one overload to act on one kind of state and
 * call super to keep descending. A certificate that has a path state is walked through that path;
 * only certificates without one reach basicVisit, which descends into their OCSP and CRL states.
 * Null children are skipped, and a state matching none of the types is ignored.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationState;

import java.util.Iterator;

/**
 * A basic "hierarchical" state walker.
 * 
 */
public abstract class ValidationStateWalker {

	protected ValidationStateWalker() {
		super();
	}

	/**
	 * Reached only from visit(IVSCertificate) when there is no path state, so the revocation
	 * states of a certificate that has a path are not visited here.
	 */
	protected void basicVisit(IVSCertificate stateCertificate) {
		if (stateCertificate.getOCSPState() != null) {
			visit(stateCertificate.getOCSPState());
		}
		if (stateCertificate.getCRLState() != null) {
			visit(stateCertificate.getCRLState());
		}
	}

	/**
	 * The first matching test wins, so a state that implements two of these types is sent only to
	 * the earlier branch. A null state fails every test and does nothing.
	 */
	public void visit(IValidationState state) {
		if (state instanceof IVSSignatureContainer) {
			visit((IVSSignatureContainer) state);
		} else if (state instanceof IVSSignatureEntry) {
			visit((IVSSignatureEntry) state);
		} else if (state instanceof IVSTimestampEntry) {
			visit((IVSTimestampEntry) state);
		} else if (state instanceof IVSTimestamp) {
			visit((IVSTimestamp) state);
		} else if (state instanceof IVSCertificate) {
			visit((IVSCertificate) state);
		} else if (state instanceof IVSCertificatePath) {
			visit((IVSCertificatePath) state);
		} else if (state instanceof IVSCRL) {
			visit((IVSCRL) state);
		} else if (state instanceof IVSCRLRequest) {
			visit((IVSCRLRequest) state);
		} else if (state instanceof IVSOCSP) {
			visit((IVSOCSP) state);
		} else if (state instanceof IVSOCSPRequest) {
			visit((IVSOCSPRequest) state);
		}
	}

	/**
	 * The path state replaces the certificate's own revocation states as the next step. For
	 * example, a leaf inside a two-certificate path leads to both path members being visited in
	 * turn.
	 */
	public void visit(IVSCertificate stateCertificate) {
		if (stateCertificate.getCertificatePathState() == null) {
			basicVisit(stateCertificate);
		} else {
			visit(stateCertificate.getCertificatePathState());
		}
	}

	/**
	 * Certificate states are visited in the order the path returns them.
	 */
	public void visit(IVSCertificatePath stateCertificatePath) {
		for (IVSCertificate state : stateCertificatePath.getCertificateStates()) {
			visit(state);
		}
	}

	public void visit(IVSCRL stateCRL) {
		// Each request has the static type IVSRevocationRequest, so the call goes through the
		// generic visit, which sends it to the CRL or OCSP request overload by its runtime type.
		for (Iterator<IVSRevocationRequest> it = stateCRL.getRequestStates()
				.iterator(); it.hasNext();) {
			IVSRevocationRequest state = it.next();
			visit(state);
		}
	}

	public void visit(IVSCRLRequest stateCRLRequest) {
		// A request may carry no certificate state, and then the walk stops at this request.
		if (stateCRLRequest.getCertificateState() != null) {
			visit(stateCRLRequest.getCertificateState());
		}
	}

	public void visit(IVSOCSP stateOCSP) {
		// Handled like the CRL loop: each request is dispatched by its runtime type.
		for (Iterator<IVSRevocationRequest> it = stateOCSP.getRequestStates()
				.iterator(); it.hasNext();) {
			IVSRevocationRequest state = it.next();
			visit(state);
		}
	}

	public void visit(IVSOCSPRequest stateOCSPRequest) {
		if (stateOCSPRequest.getCertificateState() != null) {
			visit(stateOCSPRequest.getCertificateState());
		}
	}

	public void visit(IVSSignatureContainer stateSigContainer) {
		for (IVSSignatureContainerEntry state : stateSigContainer
				.getEntryStates()) {
			visit(state);
		}
	}

	public void visit(IVSSignatureEntry stateSigEntry) {
		// The signer certificate is visited first, then the attribute certificates and then the
		// timestamps, and this order is the order in which an overriding visitor sees them.
		if (stateSigEntry.getCertificateState() != null) {
			visit(stateSigEntry.getCertificateState());
		}
		for (IVSCertificate state : stateSigEntry
				.getAttributeCertificateStates()) {
			visit(state);
		}
		for (IVSTimestamp state : stateSigEntry.getTimestampStates()) {
			visit(state);
		}
	}

	public void visit(IVSTimestamp stateTimestamp) {
		// Descends from a timestamp into its signature state when one exists.
		if (stateTimestamp.getSignatureState() != null) {
			visit(stateTimestamp.getSignatureState());
		}
	}

	public void visit(IVSTimestampEntry stateTimestampEntry) {
		// A timestamp entry only links onward to its timestamp state and adds no children of its
		// own.
		if (stateTimestampEntry.getTimestampState() != null) {
			visit(stateTimestampEntry.getTimestampState());
		}
	}

}
