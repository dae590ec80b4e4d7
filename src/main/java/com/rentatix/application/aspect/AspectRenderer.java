package com.rentatix.application.aspect;

import de.obvara.app.activity.common.IComponent;

/**
 * Shows the content of an aspect (or a detail of it) in a UI component.
 */
public abstract class AspectRenderer {

	/**
	 * Set by the factory before createComponent is called, so a renderer can read the content
	 * while it builds its UI.
	 */
	private Object content;

	private IComponent component;

	protected AspectRenderer() {
		super();
	}

	/**
	 * Creates the UI inside <code>parent</code> and publishes it with
	 * {@link #setComponent(IComponent)}.
	 */
	public abstract void createComponent(IComponent parent);

	public IComponent getComponent() {
		return component;
	}

	public Object getContent() {
		return content;
	}

	/**
	 * Restores what {@link #storeState()} returned (scroll position, selection); nothing by
	 * default.
	 */
	public void restoreState(Object state) {
		// no state by default
	}

	/**
	 * Null until createComponent has run.
	 */
	protected void setComponent(IComponent component) {
		this.component = component;
	}

	/**
	 * Sets the content to show; subclasses refresh their component.
	 */
	public void setContent(Object content) {
		this.content = content;
	}

	/**
	 * The renderer's view state to restore after the content is rendered again; none (null) by
	 * default.
	 */
	public Object storeState() {
		return null;
	}
}
