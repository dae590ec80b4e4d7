package com.rentatix.security.certstore;

/**
 * A basic implementation of a {@link ICertificateNode}.
 * 
 */
public abstract class CertificateNodeBase implements ICertificateNode {

	private ICertificateContainerNode parent;

	private boolean immutable = false;

	private String name;

	protected CertificateNodeBase() {
		super();
	}

	protected CertificateNodeBase(boolean readonly) {
		super();
		setImmutable(readonly);
	}

	/**
	 * Detaches this node from its parent, but only when the parent can be modified; otherwise
	 * disposal does nothing.
	 */
	public void dispose() {
		if (getParent() instanceof IMutableCertificateContainerNode) {
			((IMutableCertificateContainerNode) getParent()).removeChild(this);
		}
	}

	/**
	 * Equality covers name, effective immutability and parent, so the same name under different
	 * parents is not equal. hashCode is not overridden here.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CertificateNodeBase)) {
			return false;
		}
		CertificateNodeBase other = (CertificateNodeBase) obj;
		if (!safeEquals(getName(), other.getName())) {
			return false;
		}
		// Compares the inherited immutability, so a node can change equality when its parent's
		// state changes.
		if (!(isImmutable() == other.isImmutable())) {
			return false;
		}
		if (!safeEquals(getParent(), other.getParent())) {
			return false;
		}
		return true;
	}

	public String getDescription() {
		return getName();
	}

	public String getIconName() {
		return null;
	}

	public String getId() {
		return getClass().getName() + " [" + getName() + "]";
	}

	public String getLabel() {
		return getName();
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	public ICertificateContainerNode getParent() {
		return parent;
	}

	public String getTip() {
		return getName();
	}

	/**
	 * @return Returns the immutable.
	 */
	public boolean isImmutable() {
		// A node is immutable if its own flag is set or any ancestor is immutable; clearing the
		// own flag cannot make a child of an immutable parent mutable.
		boolean rc = immutable;
		if (getParent() != null) {
			rc = rc || getParent().isImmutable();
		}
		return rc;
	}

	public void refresh() {
		// nop
	}

	/**
	 * An {@link Object#equals(Object)} that handles potential null pointers.
	 * 
	 * Two null references are considered to be equal
	 * 
	 * @param obj1
	 * @param obj2
	 * 
	 * @return
	 */
	protected boolean safeEquals(Object obj1, Object obj2) {
		if (obj1 == null) {
			return obj2 == null;
		}
		return obj1.equals(obj2);
	}

	/**
	 * @param immutable
	 *            The immutable to set.
	 */
	public void setImmutable(boolean immutable) {
		this.immutable = immutable;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setParent(ICertificateContainerNode parent) {
		this.parent = parent;
	}
}
