/*
 * Shows a digest check as a node whose default name carries the digest algorithm name taken from
 * the state.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.DefaultStateNode;

import de.obvara.security.validation.IVSDigest;
import de.obvara.tools.message.IMessageBundle;

/**
 * The node of a digest check: does the reference digest match the content.
 */
public class DigestStateNode extends DefaultStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DigestStateNode(IVSDigest state) {
		super(state);
	}

	public DigestStateNode(String name, IVSDigest state) {
		super(name, state);
	}

	@Override
	protected String getDefaultName() {
		// A missing state or algorithm becomes an empty string, so the message is formatted with a
		// blank argument rather than null.
		String algorithm = getState() == null ? null : getState().getAlgorithmName();
		return Msg.getString("DigestStateNode.DefaultName", algorithm == null ? "" : algorithm); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public IVSDigest getState() {
		return (IVSDigest) super.getState();
	}
}
