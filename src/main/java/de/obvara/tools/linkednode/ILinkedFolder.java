package de.obvara.tools.linkednode;

import java.util.List;

/**
 * A folder of links.
 */
public interface ILinkedFolder extends ILinkedNode {

	/**
	 * The standard implementation also makes the folder the node's parent.
	 */
	public void addNode(ILinkedNode node);

	/**
	 * @return the child nodes in their order (unmodifiable)
	 */
	public List<ILinkedNode> getNodes();

	public boolean isEmpty();

	public boolean removeNode(ILinkedNode node);

}
