/*
 * Keeps the form field filter of each application window as an attribute keyed by the ATTR_FILTER
 * object. When a window holds no filter, get falls back to one shared default that accepts
 * editable fields, and set stores that default in place of null.
 */
package com.rentatix.instrument.fieldlist;

import com.rentatix.claptz.application.model.IApplicationWindow;

public class FieldListFilter {

	static public Object ATTR_FILTER = new Object();

	/**
	 * Created lazily on first use and then shared by every window.
	 */
	static private IFormFieldFilter DefaultFilter;

	/**
	 * Get the current setting.
	 * 
	 * @param applicationWindow
	 * @return The current setting.
	 */
	static public IFormFieldFilter get(IApplicationWindow applicationWindow) {
		if (applicationWindow == null) {
			// FieldList treats this null as having no filter and clears its tree.
			return null;
		}
		IFormFieldFilter result = (IFormFieldFilter) applicationWindow
				.getAttribute(ATTR_FILTER);
		if (result == null) {
			result = getDefaultFilter();
		}
		return result;
	}

	static protected IFormFieldFilter getDefaultFilter() {
		if (DefaultFilter == null) {
			DefaultFilter = new FormFieldFilterEditable();
		}
		return DefaultFilter;
	}

	/**
	 * Set the current setting.
	 * 
	 * @param applicationWindow
	 * @param newFilter
	 */
	static public void set(IApplicationWindow applicationWindow,
			IFormFieldFilter newFilter) {
		IFormFieldFilter old = (IFormFieldFilter) applicationWindow
				.getAttribute(ATTR_FILTER);
		if (newFilter == null) {
			newFilter = getDefaultFilter();
		}
		applicationWindow.setAttribute(
				ATTR_FILTER,
				newFilter);
	}
}
