/*
 * Builds the tree node for an archive timestamp chain state in the validation details. getChildren
 * takes the base children, adds one ArchiveTimestampStateNode per archive timestamp state and puts
 * the renewal node last. The renewal node is created on first use and cached, while the timestamp
 * nodes are created anew on each call.
 */
package com.rentatix.security.method.ers.validation;

import com.rentatix.security.app.validation.details.DefaultStateNode;
import com.rentatix.security.app.validation.details.IStateNode;

import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

/**
 * The node of an archive timestamp chain: its archive timestamps and the hash tree renewal check.
 */
public class ArchiveTimestampChainStateNode extends DefaultStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Cached once built; it stays null while the state has no renewal state, so the lookup is
	 * tried again on each call.
	 */
	private IStateNode renewalStateNode;

	public ArchiveTimestampChainStateNode(IVSArchiveTimestampChain state) {
		super(state);
	}

	public ArchiveTimestampChainStateNode(String name, IVSArchiveTimestampChain state) {
		super(name, state);
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = super.getChildren();
		if (getState() != null && getState().getArchiveTimestampStates() != null) {
			for (IVSArchiveTimestamp timestamp : getState().getArchiveTimestampStates()) {
				addChild(children, new ArchiveTimestampStateNode(timestamp));
			}
		}
		// Added after the timestamps, so the renewal check comes last among the children.
		addChild(children, getRenewalStateNode());
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("ArchiveTimestampChainStateNode.DefaultName"); //$NON-NLS-1$
	}

	public IStateNode getRenewalStateNode() {
		if (renewalStateNode == null && getState() != null && getState().getRenewalState() != null) {
			renewalStateNode = new DefaultStateNode(Msg.getString("ArchiveTimestampChainStateNode.LabelRenewal"), //$NON-NLS-1$
					getState().getRenewalState());
		}
		return renewalStateNode;
	}

	@Override
	public IVSArchiveTimestampChain getState() {
		// Narrows the base state; this holds as long as the constructors receive a chain state.
		return (IVSArchiveTimestampChain) super.getState();
	}
}
