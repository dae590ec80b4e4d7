package com.rentatix.claptz.common.ui;

import java.util.List;

/**
 * The objects selected in a view of the application, in selection order.
 */
public interface ISelection {

	/**
	 * The selected objects, in selection order (never <code>null</code>).
	 */
	@SuppressWarnings("rawtypes")
	public List getElements();

	/**
	 * The first selected object or <code>null</code>.
	 */
	public Object getFirstElement();

	/**
	 * The number of selected objects.
	 */
	public int getSize();

	/**
	 * <code>true</code> if nothing is selected.
	 */
	public boolean isEmpty();

	/**
	 * A copy of the selected objects.
	 */
	@SuppressWarnings("rawtypes")
	public List toList();

}
