/*
 * Maps a validation state to the detail node class that shows it by testing the state's runtime
 * type in a fixed order, and falls back to DefaultStateNode. The node classes in the common and
 * ers packages call back into createNode to build their own children, so this dispatch shapes the
 * whole tree. The typed overloads only lead callers that hold a known static type into the same
 * dispatch.
 */
package com.rentatix.security.app.validation.details;

import com.rentatix.security.app.validation.details.common.CertificateStateNode;
import com.rentatix.security.app.validation.details.common.DigestStateNode;
import com.rentatix.security.app.validation.details.common.SignatureContainerStateNode;
import com.rentatix.security.app.validation.details.common.SignatureEntryStateNode;
import com.rentatix.security.app.validation.details.common.SignatureStateNode;
import com.rentatix.security.app.validation.details.common.SignedDocumentStateNode;
import com.rentatix.security.app.validation.details.common.TimestampStateNode;
import com.rentatix.security.document.validation.IVSSignedDocument;
import com.rentatix.security.method.ers.validation.ArchiveTimestampChainStateNode;
import com.rentatix.security.method.ers.validation.ArchiveTimestampStateNode;
import com.rentatix.security.method.ers.validation.EvidenceRecordStateNode;

import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.method.ers.validation.IVSEvidenceRecordEntry;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationState;

/**
 * Creates the validation details node that fits a state.
 */
public class StateNodeTools {

	/**
	 * Unnamed, so the node uses its own default name.
	 */
	public static IStateNode createNode(IValidationState state) {
		return createNode(state, null);
	}

	/**
	 * The node for <code>state</code>, named <code>name</code> (the node's default name when
	 * <code>null</code>).
	 */
	public static IStateNode createNode(IValidationState state, String name) {
		// The name argument is dropped here, so a signed document node always shows its default
		// name.
		if (state instanceof IVSSignedDocument) {
			return new SignedDocumentStateNode((IVSSignedDocument) state);
		}
		if (state instanceof IVSSignatureContainer) {
			return new SignatureContainerStateNode(name, (IVSSignatureContainer) state);
		}
		if (state instanceof IVSSignatureEntry) {
			return new SignatureEntryStateNode(name, (IVSSignatureEntry) state);
		}
		// An entry wrapper is unwrapped to its timestamp. When the entry carries none, the tests
		// go on below, so the entry may still match a later type or end as a DefaultStateNode.
		if (state instanceof IVSTimestampEntry) {
			IVSTimestamp timestamp = ((IVSTimestampEntry) state).getTimestampState();
			if (timestamp != null) {
				return new TimestampStateNode(name, timestamp);
			}
		}
		if (state instanceof IVSEvidenceRecordEntry) {
			IVSEvidenceRecord record = ((IVSEvidenceRecordEntry) state).getEvidenceRecordState();
			if (record != null) {
				return new EvidenceRecordStateNode(name, record);
			}
		}
		if (state instanceof IVSEvidenceRecord) {
			return new EvidenceRecordStateNode(name, (IVSEvidenceRecord) state);
		}
		if (state instanceof IVSArchiveTimestampChain) {
			return new ArchiveTimestampChainStateNode(name, (IVSArchiveTimestampChain) state);
		}
		// Where a state implements more than one of these interfaces, the first matching test
		// wins, so moving a test changes which node such a state gets.
		if (state instanceof IVSArchiveTimestamp) {
			return new ArchiveTimestampStateNode(name, (IVSArchiveTimestamp) state);
		}
		if (state instanceof IVSTimestamp) {
			return new TimestampStateNode(name, (IVSTimestamp) state);
		}
		if (state instanceof IVSSignature) {
			return new SignatureStateNode(name, (IVSSignature) state);
		}
		if (state instanceof IVSCertificate) {
			return new CertificateStateNode(name, (IVSCertificate) state);
		}
		if (state instanceof IVSDigest) {
			return new DigestStateNode(name, (IVSDigest) state);
		}
		// Any other state ends here, null included, since null fails every instanceof test.
		return new DefaultStateNode(name, state);
	}

	/**
	 * The cast to IValidationState makes these overloads call the general dispatcher instead of
	 * calling themselves again.
	 */
	public static IStateNode createNode(IVSSignatureContainer state, String name) {
		return createNode((IValidationState) state, name);
	}

	public static IStateNode createNode(IVSSignedDocument state) {
		return createNode((IValidationState) state, null);
	}

	/**
	 * No instances; only static entry points.
	 */
	private StateNodeTools() {
	}
}
