/*
 * OCSP revocation state whose request entries are IVSOCSPRequest states; its basic recoverability
 * check passes only when at least one request state exists.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IValidationTarget;

public class VSOCSP extends VSRevocation<IVSOCSPRequest> implements IVSOCSP {

	public VSOCSP() {
		super((IValidationTarget) null);
	}

	public VSOCSP(int severity) {
		super(null, severity);
	}

	@Override
	protected boolean basicIsRecoverable() {
		if (getRequestStates().isEmpty()) {
			return false;
		}
		return true;
	}

}
