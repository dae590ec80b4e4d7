/*
 * Builds the tree node for an evidence record state: getChildren adds one
 * ArchiveTimestampChainStateNode per chain state to the base children, in list order, and each of
 * those nodes expands further into its archive timestamps. The chain nodes are created anew on
 * each call, not cached.
 */
package com.rentatix.security.method.ers.validation;

import com.rentatix.security.app.validation.details.DefaultStateNode;
import com.rentatix.security.app.validation.details.IStateNode;

import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

/**
 * The node of an evidence record: one child per archive timestamp chain.
 */
public class EvidenceRecordStateNode extends DefaultStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public EvidenceRecordStateNode(IVSEvidenceRecord state) {
		super(state);
	}

	public EvidenceRecordStateNode(String name, IVSEvidenceRecord state) {
		super(name, state);
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = super.getChildren();
		// With no state, or no chain list, only the base children are returned.
		if (getState() != null && getState().getArchiveTimestampChainStates() != null) {
			for (IVSArchiveTimestampChain chain : getState().getArchiveTimestampChainStates()) {
				addChild(children, new ArchiveTimestampChainStateNode(chain));
			}
		}
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("EvidenceRecordStateNode.DefaultName"); //$NON-NLS-1$
	}

	@Override
	public IVSEvidenceRecord getState() {
		// Narrows the base state; this holds as long as the constructors receive an evidence
		// record state.
		return (IVSEvidenceRecord) super.getState();
	}
}
