package de.obvara.tools.linkednode;

/**
 * A link to a target.
 */
public interface ILinkedItem extends ILinkedNode {

	@Override
	public Object getTarget();

	/**
	 * Unlike folders, an item keeps the target it is given.
	 */
	@Override
	public void setTarget(Object target);

}
