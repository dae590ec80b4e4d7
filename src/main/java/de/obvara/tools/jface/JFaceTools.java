package de.obvara.tools.jface;

import java.util.Collection;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;

/**
 * JFace helpers.
 */
public class JFaceTools {

	private JFaceTools() {
	}

	/**
	 * Selects the value in the viewer and shows it: an array or collection selects its
	 * elements, null clears the selection.
	 */
	public static void setSelection(Viewer viewer, Object value) {
		// A missing or disposed control means the viewer is gone, so the call does nothing.
		if (viewer == null || viewer.getControl() == null || viewer.getControl().isDisposed()) {
			return;
		}
		StructuredSelection selection;
		if (value == null) {
			selection = StructuredSelection.EMPTY;
		} else if (value instanceof Object[]) {
			// An array selects each of its elements, not the array itself.
			selection = new StructuredSelection((Object[]) value);
		} else if (value instanceof Collection) {
			selection = new StructuredSelection(((Collection<?>) value).toArray());
		} else {
			selection = new StructuredSelection(value);
		}
		// The second argument reveals the selection in the viewer.
		viewer.setSelection(selection, true);
	}
}
