/*
 * Base for library containers. getChildren takes the list a subclass builds in basicGetChildren,
 * turns null into an empty list, and sets this node as parent of each child that has none yet.
 * size counts through getChildren.
 */
package com.rentatix.security.certstore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of container nodes: subclasses build their children in {@link #basicGetChildren()}; each
 * child gets this node as parent.
 */
public abstract class CommonCertificateContainerNode extends CertificateNodeBase implements ICertificateContainerNode {

	protected CommonCertificateContainerNode() {
		super();
	}

	protected CommonCertificateContainerNode(boolean readonly) {
		super(readonly);
	}

	protected abstract List<ICertificateNode> basicGetChildren();

	@Override
	public ICertificateControl createControl(Composite parent, IShellProvider shellProvider) {
		return new CertificateGroupControl(parent, this);
	}

	@Override
	public List<ICertificateNode> getChildren() {
		List<ICertificateNode> children = basicGetChildren();
		// A null from the subclass becomes a new empty list, so getChildren never returns null.
		if (children == null) {
			return new ArrayList<ICertificateNode>();
		}
		for (ICertificateNode child : children) {
			// Only children without a parent are claimed, so a child already attached elsewhere
			// keeps its parent.
			if (child.getParent() == null) {
				child.setParent(this);
			}
		}
		return children;
	}

	@Override
	public String getIconName() {
		return "icons/folder"; //$NON-NLS-1$
	}

	@Override
	public int hashCode() {
		// The hash uses only the name, and a null name gives 0.
		return getName() == null ? 0 : getName().hashCode();
	}

	@Override
	public int size() {
		return getChildren().size();
	}
}
