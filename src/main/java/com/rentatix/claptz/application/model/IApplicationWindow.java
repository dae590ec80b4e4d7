package com.rentatix.claptz.application.model;

/**
 * A window of the application: it shows view parts and holds attributes of the session in it
 * (tool states, filters, styles).
 */
public interface IApplicationWindow {

	/**
	 * Show <code>viewPart</code> in this window, creating its component.
	 */
	public void addViewPart(IViewPart viewPart);

	/**
	 * The attribute stored under <code>key</code>, or null.
	 */
	public Object getAttribute(Object key);

	/**
	 * The window's UI component (an <code>IComponent</code> around the shell), or null when it has
	 * none.
	 */
	public Object getComponent();

	/**
	 * The active view part, if it is an application subject, or null.
	 */
	public IApplicationSubject getSubject();

	/**
	 * The view parts shown, the active one first.
	 */
	public IViewPart[] getViewParts();

	/**
	 * Minimize the window.
	 */
	public void minimize();

	/**
	 * Remove the attribute stored under <code>key</code>.
	 */
	public void removeAttribute(Object key);

	/**
	 * Remove <code>viewPart</code> from this window.
	 */
	public void removeViewPart(IViewPart viewPart);

	/**
	 * Store <code>value</code> under <code>key</code> (null removes it).
	 */
	public void setAttribute(Object key, Object value);

	/**
	 * Close the window.
	 */
	public void stop();

}
