package de.obvara.batch.kernel;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;

import java.io.File;
import java.util.List;

/**
 * A node in a BatchRun
 * 
 */
public interface IBatchNode extends IAttributeSupport, INotificationSupport {

	/**
	 * Add a child to the node.
	 * 
	 * This is used during the construction of a run.
	 * 
	 * @param element
	 */
	void addChild(IBatchTarget element);

	/**
	 * Delete the node from its parent.
	 * 
	 * @throws BatchException
	 */
	void delete() throws BatchException;

	/**
	 * @param id
	 * @return A child with a proper name
	 */
	IBatchTarget getChild(String id);

	/**
	 * @return The children of the node.
	 */
	List<IBatchTarget> getChildren();

	/**
	 * The current destination for the node.
	 * 
	 * @return
	 */
	IBatchDestination getDestination();

	/**
	 * The number of managed items in a node.
	 * 
	 * WARNING: High impact.
	 * 
	 * @return The number of managed items
	 */
	int getItemCount();

	/**
	 * The name of the node, used to build its local path.
	 */
	String getName();

	/**
	 * @return The parent of this node.
	 */
	IBatchNode getParent();

	/**
	 * @return The path information for this node.
	 */
	String getPath();

	/**
	 * @return The file represented by the node.
	 */
	File getPathResolved();

	/**
	 * @return The run this node belongs to.
	 */
	BatchRun getRun();

	/**
	 * The number of ours items in a subnode PLUS its own . Depending on the
	 * concrete implementation of the runtree this might be expensive
	 * 
	 * WARNING: High impact.
	 * 
	 * @return
	 */
	int getTotalItemCount();

	/**
	 * @return <code>true</code> if this node is empty.
	 */
	boolean isEmpty();

	/**
	 * @return <code>true</code> if this node represents a source item.
	 */
	boolean isTarget();

	/**
	 * refresh (reenumerate) the node
	 */
	void refresh();

	/**
	 * Remove the node from its parent.
	 * 
	 * Only internally used by {@link IBatchAction}s during a run.
	 * 
	 * @param batchNode
	 */
	void removeChild(IBatchNode batchNode);

}
