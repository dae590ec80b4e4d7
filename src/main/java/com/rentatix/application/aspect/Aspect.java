package com.rentatix.application.aspect;

/**
 * One aspect of an assessed object (its fonts, scripts, metadata ...): a label, an icon and a
 * content computed on first use by {@link #createImpl()} (statements, a map, a DOM node, an
 * image ...). The content is shown by the {@link AspectRenderer} that supports it.
 */
public class Aspect {

	private String iconName;

	private Object impl;

	/**
	 * A separate flag, so a null content is also cached and createImpl() is not run again.
	 */
	private boolean implCreated;

	private String label;

	private final Object parent;

	public Aspect(Object parent) {
		this.parent = parent;
	}

	/**
	 * Computes the content; the default has none (null).
	 */
	protected Object createImpl() throws AspectImplException {
		return null;
	}

	public String getIconName() {
		return iconName;
	}

	/**
	 * The content, computed once.
	 */
	public synchronized Object getImpl() throws AspectImplException {
		// If createImpl() throws, the flag stays false and the next call retries.
		if (!implCreated) {
			impl = createImpl();
			implCreated = true;
		}
		return impl;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The object this aspect belongs to (the assessed document ...).
	 */
	public Object getParent() {
		return parent;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	/**
	 * Marks the content as created, so createImpl() is never called afterwards, even when null is
	 * set.
	 */
	public synchronized void setImpl(Object impl) {
		this.impl = impl;
		this.implCreated = true;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		String l = getLabel();
		return l == null ? super.toString() : l;
	}
}
