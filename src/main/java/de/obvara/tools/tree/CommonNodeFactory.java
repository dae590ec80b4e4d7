package de.obvara.tools.tree;

/**
 * Creates the tree node for an object.
 * 
 * @param <N>
 *            the node class
 */
@SuppressWarnings("rawtypes")
public abstract class CommonNodeFactory<N extends CommonNode> {

	/**
	 * Called by getNode when the parent has no current child for the object; parent may be null.
	 */
	public abstract N createNode(CommonNode parent, Object object);

}
