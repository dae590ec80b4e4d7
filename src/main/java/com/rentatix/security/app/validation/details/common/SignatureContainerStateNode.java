/*
 * Shows a signature container as a node that adds one child per entry state after the inherited
 * children. Each child is made through StateNodeTools, so the entry's own type picks its node
 * class.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.DefaultStateNode;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNodeTools;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

/**
 * The node of a signature container: one child per signature or timestamp entry.
 */
public class SignatureContainerStateNode extends DefaultStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SignatureContainerStateNode(IVSSignatureContainer state) {
		super(state);
	}

	public SignatureContainerStateNode(String name, IVSSignatureContainer state) {
		super(name, state);
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = super.getChildren();
		if (getState() != null && getState().getEntryStates() != null) {
			// Labels number the entries from 1 in list order, so the third entry gets argument 3.
			// The index is raised once for every entry, because createNode returns a node even for
			// a null entry.
			int index = 1;
			for (IVSSignatureContainerEntry entry : getState().getEntryStates()) {
				addChild(children, StateNodeTools.createNode(entry,
						Msg.getString("SignatureContainerStateNode.LabelEntry", String.valueOf(index++)))); //$NON-NLS-1$
			}
		}
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SignatureContainerStateNode.DefaultName"); //$NON-NLS-1$
	}

	@Override
	public IVSSignatureContainer getState() {
		return (IVSSignatureContainer) super.getState();
	}
}
