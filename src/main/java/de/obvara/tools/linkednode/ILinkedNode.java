package de.obvara.tools.linkednode;

/**
 * A node of a tree of links (e.g. favorites): folders and items pointing to targets.
 */
public interface ILinkedNode {

	public String getDescription();

	public String getLabel();

	/**
	 * Null for a root, or for a node that is in no folder.
	 */
	public ILinkedFolder getParent();

	/**
	 * @return the target the node links to; null for folders
	 */
	public Object getTarget();

	/**
	 * @return the type of target the node links to (e.g. {@link java.io.File}), null for folders
	 */
	public Class<?> getTargetType();

	public void setDescription(String description);

	public void setLabel(String label);

	/**
	 * LinkedFolder sets this on adding and clears it on removing.
	 */
	public void setParent(ILinkedFolder parent);

	/**
	 * Set the target; folders ignore it.
	 */
	public void setTarget(Object target);

}
