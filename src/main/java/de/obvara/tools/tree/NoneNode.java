package de.obvara.tools.tree;

/**
 * The placeholder child shown when a node has nothing to list.
 */
@SuppressWarnings("rawtypes")
public class NoneNode extends CommonNode<Object> {

	public NoneNode(CommonNode parent, Object object) {
		super(parent, object);
	}

	@Override
	public String getLabel() {
		// The same localized label for every object.
		return PACKAGE.Messages.getString("NoneNode.label"); //$NON-NLS-1$
	}
}
