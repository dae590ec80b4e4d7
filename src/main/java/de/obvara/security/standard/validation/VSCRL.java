package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationTarget;

/**
 * The CRL based revocation state of a certificate.
 */
public class VSCRL extends VSRevocation<IVSCRLRequest> implements IVSCRL {

	public VSCRL() {
		// The cast selects the target constructor of VSRevocation. A CRL state carries no target
		// of its own.
		super((IValidationTarget) null);
	}

	public VSCRL(int state) {
		super(null, state);
	}

	/**
	 * Recoverable once a request was made and every request that failed may be recovered.
	 */
	@Override
	protected boolean basicIsRecoverable() {
		// With no request made, the state is not recoverable even though no request failed.
		if (getRequestStates().isEmpty()) {
			return false;
		}
		for (IVSRevocationRequest request : getRequestStates()) {
			if (!isRecoverable(request)) {
				return false;
			}
		}
		return true;
	}
}
