package com.rentatix.instrument.selection;

/**
 * Moves the input focus of a viewer to one of its elements (e.g. a form field).
 */
public interface IFocusSupport {

	/**
	 * Gives the element the focus (<code>focus</code> true) or takes it away.
	 *
	 * @return whether the focus changed
	 */
	public boolean setFocus(Object element, boolean focus);

}
