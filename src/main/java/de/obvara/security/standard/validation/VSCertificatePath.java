/*
 * Collects per-certificate validation states for one certificate path, keyed by certificate in
 * insertion order, together with the trust anchor, a validation model name and a chaining flag.
 * VSCertificate looks up its own entry here through getCertificateState to borrow sub-states.
 * addCertificateState feeds each added state into the inherited increaseState. The trust base is
 * derived from the anchor, and isRecoverable requires an anchor plus recoverable entries.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.TrustBaseTools;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.IMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VSCertificatePath extends ValidationState implements
		IVSCertificatePath {

	static public IVSCertificatePath createInvalid(IMessage message) {
		// Builds a severity 3 state around no path and wraps the message as an error, as does the
		// String variant below.
		VSCertificatePath result = new VSCertificatePath(
				(IX509CertificatePath) null, 3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	static public IVSCertificatePath createInvalid(String message) {
		VSCertificatePath result = new VSCertificatePath(
				(IX509CertificatePath) null, 3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	private Map<IX509Certificate, IVSCertificate> certificateStates;

	private IX509Certificate trustAnchor;

	private String validationModel;

	private boolean chainingOk;

	public VSCertificatePath(IVSCertificatePath state) {
		super(state);
	}

	public VSCertificatePath(IX509CertificatePath validationTarget) {
		super(new DefaultValidationTarget(validationTarget));
	}

	public VSCertificatePath(IX509CertificatePath validationTarget, int severity) {
		super(new DefaultValidationTarget(validationTarget), severity);
	}

	public void addCertificateState(IVSCertificate state) {
		IValidationTarget validationTarget = state.getValidationTarget();
		// States without a target are dropped silently, since no certificate key can be derived.
		// An existing entry for an equal certificate is replaced but keeps its original position
		// in the LinkedHashMap.
		if (validationTarget == null) {
			return;
		}
		IX509Certificate certificate = (IX509Certificate) validationTarget
				.getImpl();
		basicGetCertificateStates().put(certificate, state);
		increaseState(state);
	}

	protected Map<IX509Certificate, IVSCertificate> basicGetCertificateStates() {
		// Created lazily, so getters and copy work before any state is added; LinkedHashMap keeps
		// the order in which certificates were first added.
		if (certificateStates == null) {
			certificateStates = new LinkedHashMap<IX509Certificate, IVSCertificate>();
		}
		return certificateStates;
	}

	@Override
	protected void copy(IValidationState state) {
		super.copy(state);
		IVSCertificatePath _state = (IVSCertificatePath) state;
		List _certificateStates = _state.getCertificateStates();
		if (_certificateStates != null) {
			// Entries go through addCertificateState, so each copied state also passes through
			// increaseState of this path.
			for (Iterator iter = _certificateStates.iterator(); iter.hasNext();) {
				IVSCertificate element = (IVSCertificate) iter.next();
				addCertificateState(element);
			}
		}
		trustAnchor = _state.getTrustAnchor();
		validationModel = _state.getValidationModel();
		chainingOk = _state.isChainingOk();
	}

	@Override
	public IVSCertificate getCertificateState(IX509Certificate certificate) {
		return basicGetCertificateStates().get(certificate);
	}

	@Override
	public List<IVSCertificate> getCertificateStates() {
		// Returns a fresh list, so callers may modify it without changing the map.
		return new ArrayList<IVSCertificate>(basicGetCertificateStates()
				.values());
	}

	@Override
	public IX509CertificatePath getCertPath() {
		if (getValidationTarget() == null) {
			return null;
		}
		return (IX509CertificatePath) getValidationTarget().getImpl();
	}

	@Override
	public IX509Certificate getTrustAnchor() {
		return trustAnchor;
	}

	@Override
	public ITrustBase getTrustBase() {
		IX509Certificate anchor = getTrustAnchor();
		if (anchor == null) {
			return null;
		}
		// Without an anchor there is no trust base to look up.
		return TrustBaseTools.getTrustBase(anchor);
	}

	@Override
	public String getValidationModel() {
		return validationModel;
	}

	@Override
	public boolean isChainingOk() {
		return chainingOk;
	}

	@Override
	public boolean isRecoverable() {
		if (!isUnknown()) {
			return false;
		}
		// An empty path still counts as recoverable when this state is unknown and an anchor is
		// set; otherwise every entry must pass the inherited check.
		if (getTrustAnchor() == null) {
			return false;
		}
		for (IVSCertificate element : getCertificateStates()) {
			if (!isRecoverable(element)) {
				return false;
			}
		}
		return true;
	}

	public void setChainingOk(boolean chainingOk) {
		this.chainingOk = chainingOk;
	}

	public void setTrustAnchor(IX509Certificate trustAnchor) {
		this.trustAnchor = trustAnchor;
	}

	public void setValidationModel(String validationModel) {
		this.validationModel = validationModel;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		for (IVSCertificate element : getCertificateStates()) {
			sb.append("--- start Certificate state ---\n");
			sb.append(indent(String.valueOf(element)));
			sb.append("--- end Certificate state ---\n");
		}
		return sb.toString();
	}
}
