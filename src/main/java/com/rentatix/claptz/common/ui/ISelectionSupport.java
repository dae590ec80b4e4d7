package com.rentatix.claptz.common.ui;

/**
 * An object (a viewer, an editor) that exports its current selection and accepts a new one.
 */
public interface ISelectionSupport {

	/**
	 * The current selection, never <code>null</code>.
	 */
	public ISelection getSelection();

	/**
	 * Select the objects of <code>selection</code>; <code>null</code> clears the selection.
	 */
	public void setSelection(ISelection selection);

}
