package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSRevocation;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * The revocation state of a certificate: the states of the requests made for it (CRLs or OCSP
 * responses). Each request state raises this state.
 * 
 * @param <T>
 *            the type of the request states
 */
public abstract class VSRevocation<T extends IVSRevocationRequest> extends ValidationState implements IVSRevocation {

	/**
	 * Kept private and handed out only as a copy, so every request enters through addRequestState
	 * and raises the state.
	 */
	private final List<IVSRevocationRequest> requestStates = new ArrayList<IVSRevocationRequest>();

	protected VSRevocation(IValidationTarget validationTarget) {
		super(validationTarget);
	}

	protected VSRevocation(IValidationTarget validationTarget, int state) {
		super(validationTarget, state);
	}

	public void addRequestState(T requestState) {
		// Null requests are ignored and leave the state unchanged.
		if (requestState == null) {
			return;
		}
		requestStates.add(requestState);
		increaseState(requestState);
	}

	/**
	 * true if recovering a request may make this state valid.
	 */
	protected abstract boolean basicIsRecoverable();

	@Override
	public List<IVSRevocationRequest> getRequestStates() {
		return new ArrayList<IVSRevocationRequest>(requestStates);
	}

	/**
	 * The first request that gave a definite answer (valid, else invalid), null if none did.
	 */
	@Override
	public IVSRevocationRequest getSuccessfulRequestState() {
		// A valid answer wins over an invalid one whatever the order: for an invalid CRL followed
		// by a valid OCSP response, the OCSP response is returned.
		for (IVSRevocationRequest request : requestStates) {
			if (request.isValid()) {
				return request;
			}
		}
		for (IVSRevocationRequest request : requestStates) {
			if (request.isInvalid()) {
				return request;
			}
		}
		return null;
	}

	@Override
	public boolean isRecoverable() {
		// A valid revocation state is never recoverable, whatever basicIsRecoverable says.
		if (isValid()) {
			return false;
		}
		return basicIsRecoverable();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(super.toString());
		for (IVSRevocationRequest request : requestStates) {
			result.append("--- start request state ---\n"); //$NON-NLS-1$
			result.append(indent(String.valueOf(request)));
			result.append("--- end request state ---\n"); //$NON-NLS-1$
		}
		return result.toString();
	}
}
