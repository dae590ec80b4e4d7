package com.rentatix.claptz.application.ui.swt;

import com.rentatix.claptz.common.ui.EmptySelection;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ListSelection;
import com.rentatix.claptz.common.ui.SingleObjectSelection;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Converts JFace selections to application selections.
 */
public class SWTSelectionTools {

	/**
	 * The application selection of the elements of a JFace selection; an empty selection for
	 * anything not structured or empty.
	 */
	static public ISelection toSelection(org.eclipse.jface.viewers.ISelection selection) {
		// Only structured selections carry elements; any other kind becomes an empty selection,
		// never null.
		if (selection instanceof IStructuredSelection) {
			return toSelection((IStructuredSelection) selection);
		}
		return new EmptySelection();
	}

	/**
	 * The application selection of the elements of <code>selection</code>.
	 */
	static public ISelection toSelection(IStructuredSelection selection) {
		if (selection == null || selection.isEmpty()) {
			return new EmptySelection();
		}
		// A single element gets its own selection type rather than a one-element list.
		if (selection.size() == 1) {
			return new SingleObjectSelection(selection.getFirstElement());
		}
		return new ListSelection(selection.toList());
	}

	private SWTSelectionTools() {
		super();
	}

}
