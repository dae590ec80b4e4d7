/*
 * State node for a file signature. Its children are those of the signature-based base node plus,
 * when the state carries a signature state, a container node created from it through
 * StateNodeTools. That extra node is built lazily and kept, and getState narrows the base state to
 * IVSFileSignature.
 */
package de.obvara.stage.trusted.state;

import com.rentatix.security.app.validation.details.SignatureBasedStateNode;
import com.rentatix.security.app.validation.details.StateNodeTools;
import com.rentatix.security.app.validation.details.common.SignatureContainerStateNode;

import de.obvara.directorysigner.validation.IVSFileSignature;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

public class FileSignatureStateNode extends SignatureBasedStateNode {

	private static IMessageBundle Msg = PACKAGE.Messages;

	private SignatureContainerStateNode signatureStateNode;

	public FileSignatureStateNode(IValidationState state) {
		super(state);
	}

	public FileSignatureStateNode(String note, IValidationState state) {
		super(note, state);
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentatix.security.app.validation.details.SignatureBasedStateNode#getChildren()
	 */
	@Override
	public List getChildren() {
		List result = super.getChildren();
		if (getSignatureStateNode() != null) {
			result.add(getSignatureStateNode());
		}
		return result;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("FileSignatureStateNode.DefaultLabel");
	}

	public SignatureContainerStateNode getSignatureStateNode() {
		// Nothing is cached while the signature state is null, so each call checks again, and a
		// signature state that appears later still yields a node.
		if (signatureStateNode == null && getState().getSignatureState() != null) {
			// The node returned by StateNodeTools is cast to SignatureContainerStateNode; any
			// other node type raises a ClassCastException.
			signatureStateNode = (SignatureContainerStateNode) StateNodeTools.createNode(getState()
					.getSignatureState(), Msg.getString("FileSignatureStateNode.LabelSignature"));
		}
		return signatureStateNode;
	}

	@Override
	public IVSFileSignature getState() {
		return (IVSFileSignature) super.getState();
	}
}
