/*
 * Tree node for a signed file. It adds one SignerStateNode per signer state to the base children
 * and supplies document icons for each state.
 */
package de.obvara.stage.trusted.state;

import de.obvara.directorysigner.validation.IVSFileSignature;
import de.obvara.directorysigner.validation.IVSSecureFile;
import de.obvara.directorysigner.validation.IVSSigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.Iterator;
import java.util.List;

public class SecureFileStateNode extends SecureElementStateNode {

	private static IMessageBundle Msg = PACKAGE.Messages;

	private List children;

	public SecureFileStateNode(IValidationState state) {
		super(state);
	}

	public SecureFileStateNode(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	public List getChildren() {
		if (children != null) {
			return children;
		}
		// Signer nodes are appended after the base children and are created anew on each call.
		List result = super.getChildren();
		List signerStates = getState().getSignerStates();
		// Counts every signer, labelled or not, so the fallback number matches the signer's
		// position.
		int i = 1;
		for (Iterator iter = signerStates.iterator(); iter.hasNext();) {
			IVSSigner signerState = (IVSSigner) iter.next();
			String note = null;
			IVSFileSignature signatureState = signerState.getSignatureState();
			if (signatureState != null) {
				List signerCertificates = signatureState.getSignerCertificates();
				// The label is the subject of the first signer certificate of the signer's
				// signature; a signer with no signature or no certificates gets the numbered
				// fallback.
				if (signerCertificates.size() > 0) {
					note = CertificateTools.getSubjectLabel((IX509Certificate) signerCertificates.get(0));
				}
			}
			if (note == null) {
				// Example: signers A (with a certificate) and B (without one) are labelled with
				// A's subject and "Signature 2".
				note = "Signature " + i;
			}
			result.add(new SignerStateNode(note, signerState));
			i++;
		}
		return result;
	}

	@Override
	protected String getIconInvalid() {
		return "icons/document_error";
	}

	@Override
	protected String getIconUndefined() {
		return "icons/document";
	}

	@Override
	protected String getIconUnknown() {
		return "icons/document_info";
	}

	/**
	 * Used by the inherited getIconValid for a valid file that is not initial.
	 */
	protected String getIconValidBasic() {
		return "icons/document_ok";
	}

	@Override
	protected String getIconValidInitialState() {
		return "icons/document_lock_ok";
	}

	@Override
	protected String getIconWarning() {
		return "icons/document_warning";
	}

	@Override
	public IVSSecureFile getState() {
		return (IVSSecureFile) super.getState();
	}

}
