package com.rentatix.claptz.application.model;

import com.rentatix.claptz.application.ui.ILayoutInfo;

/**
 * A part shown in an application window: a document viewer, or a detail view (bookmarks,
 * attachments...) beside one.
 * <p>
 * The window creates the part's component by calling its <code>createComponent(IComponent)</code>
 * with the component of the area it gives the part.
 */
public interface IViewPart {

	/**
	 * The window the part is shown in, or null.
	 */
	public IApplicationWindow getApplicationWindow();

	/**
	 * The part's UI component (an <code>IComponent</code>), or null before it is created.
	 */
	public Object getComponent();

	/**
	 * Where the part wants to be placed in the window.
	 */
	public ILayoutInfo getLayoutInfo();

}
