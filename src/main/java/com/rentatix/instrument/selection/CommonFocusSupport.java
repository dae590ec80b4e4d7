package com.rentatix.instrument.selection;

/**
 * Base of focus supports: subclasses move the focus in {@link #basicSetFocus(Object, boolean)}.
 */
public abstract class CommonFocusSupport implements IFocusSupport {

	protected CommonFocusSupport() {
		super();
	}

	protected abstract boolean basicSetFocus(Object element, boolean focus);

	public boolean setFocus(Object element, boolean focus) {
		// Null is refused here, so subclasses never receive a null element.
		if (element == null) {
			return false;
		}
		return basicSetFocus(element, focus);
	}
}
