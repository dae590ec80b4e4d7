package com.rentatix.instrument.selection;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * The focus support installed on a viewer (by the active tool session); a viewer without one
 * ignores focus requests.
 */
public class FocusSupport implements IFocusSupport {

	private static final String ATTR_FOCUSSUPPORT = FocusSupport.class.getName();

	/**
	 * The focus support of the viewer now (a later {@link #set(IFocusSupport, Object)} does not
	 * change the one returned).
	 */
	public static FocusSupport get(Object viewer) {
		Object installed = viewer instanceof IAttributeSupport
				? ((IAttributeSupport) viewer).getAttribute(ATTR_FOCUSSUPPORT)
				: null;
		if (installed instanceof FocusSupport) {
			return (FocusSupport) installed;
		}
		// A missing attribute gives a wrapper around null that refuses all focus requests. An
		// attribute of another type fails this cast.
		return new FocusSupport((IFocusSupport) installed);
	}

	/**
	 * Installs the focus support on the viewer (null removes it).
	 */
	public static void set(IFocusSupport support, Object viewer) {
		if (!(viewer instanceof IAttributeSupport)) {
			return;
		}
		// Wrappers are unwrapped, so the attribute always holds the inner support, never a
		// FocusSupport. A wrapper around null removes the attribute.
		IFocusSupport unwrapped = support instanceof FocusSupport ? ((FocusSupport) support).delegate : support;
		if (unwrapped == null) {
			((IAttributeSupport) viewer).removeAttribute(ATTR_FOCUSSUPPORT);
		} else {
			((IAttributeSupport) viewer).setAttribute(ATTR_FOCUSSUPPORT, unwrapped);
		}
	}

	private final IFocusSupport delegate;

	protected FocusSupport(IFocusSupport delegate) {
		this.delegate = delegate;
	}

	public boolean setFocus(Object element, boolean focus) {
		// Without a delegate the focus never changes, so this returns false.
		return delegate != null && delegate.setFocus(element, focus);
	}
}
