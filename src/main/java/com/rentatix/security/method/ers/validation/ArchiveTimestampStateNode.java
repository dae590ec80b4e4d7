/*
 * Builds the tree node for one archive timestamp state: the base children, then the hash tree,
 * timestamp and renewal nodes in that fixed order. Each of these three nodes is built from its
 * part of the state on first use and cached in a field, so repeated getChildren calls reuse the
 * same node objects. A part missing from the state gives null and is looked up again on the next
 * call.
 */
package com.rentatix.security.method.ers.validation;

import com.rentatix.security.app.validation.details.DefaultStateNode;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.common.TimestampStateNode;

import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

/**
 * The node of an archive timestamp of an evidence record: hash tree, timestamp and the
 * timestamp renewal check.
 */
public class ArchiveTimestampStateNode extends DefaultStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Labelled child wrapping the hash tree check; null until the state has a hash tree state.
	 */
	private IStateNode hashTreeStateNode;

	private IStateNode renewalStateNode;

	/**
	 * Typed as TimestampStateNode so the timestamp's own details get their own node, not a plain
	 * labelled node.
	 */
	private TimestampStateNode timestampStateNode;

	public ArchiveTimestampStateNode(IVSArchiveTimestamp state) {
		super(state);
	}

	public ArchiveTimestampStateNode(String name, IVSArchiveTimestamp state) {
		super(name, state);
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = super.getChildren();
		// This order decides the display order: hash tree, then timestamp, then renewal.
		addChild(children, getHashTreeStateNode());
		addChild(children, getTimestampStateNode());
		addChild(children, getRenewalStateNode());
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("ArchiveTimestampStateNode.DefaultName"); //$NON-NLS-1$
	}

	public IStateNode getHashTreeStateNode() {
		// Built only when a state and its hash tree part exist; otherwise null is returned and
		// nothing is cached.
		if (hashTreeStateNode == null && getState() != null && getState().getHashTreeState() != null) {
			hashTreeStateNode = new DefaultStateNode(Msg.getString("ArchiveTimestampStateNode.LabelHashTree"), //$NON-NLS-1$
					getState().getHashTreeState());
		}
		return hashTreeStateNode;
	}

	public IStateNode getRenewalStateNode() {
		if (renewalStateNode == null && getState() != null && getState().getRenewalState() != null) {
			renewalStateNode = new DefaultStateNode(Msg.getString("ArchiveTimestampStateNode.LabelRenewal"), //$NON-NLS-1$
					getState().getRenewalState());
		}
		return renewalStateNode;
	}

	@Override
	public IVSArchiveTimestamp getState() {
		return (IVSArchiveTimestamp) super.getState();
	}

	public TimestampStateNode getTimestampStateNode() {
		// Like the other lazy getters, it caches only a node that was actually built, so a later
		// state part is still picked up.
		if (timestampStateNode == null && getState() != null && getState().getTimestampState() != null) {
			timestampStateNode = new TimestampStateNode(getState().getTimestampState());
		}
		return timestampStateNode;
	}
}
