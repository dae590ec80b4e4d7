package de.obvara.tools.swt;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * File dialogs.
 */
public class FileDialogTools {

	private FileDialogTools() {
	}

	/**
	 * Asks for a file to open.
	 *
	 * @param extensions
	 *            the filter patterns, for example "*.pdf"
	 * @param names
	 *            the names shown for the patterns
	 * @param initialPath
	 *            a file or directory to start in, or null
	 * @return the chosen path, null when cancelled
	 */
	public static String queryFilenameLoad(Shell shell, String title, String[] extensions,
			String[] names, String initialPath) {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		if (title != null) {
			dialog.setText(title);
		}
		if (extensions != null) {
			dialog.setFilterExtensions(extensions);
		}
		if (names != null) {
			dialog.setFilterNames(names);
		}
		if (initialPath != null) {
			File file = new File(initialPath);
			// A directory only sets the start folder; any other path, existing or not, also
			// preselects its name.
			if (file.isDirectory()) {
				dialog.setFilterPath(file.getPath());
			} else {
				// A bare file name has no parent; the dialog then keeps its default folder.
				if (file.getParent() != null) {
					dialog.setFilterPath(file.getParent());
				}
				dialog.setFileName(file.getName());
			}
		}
		// Blocks until the dialog is closed.
		return dialog.open();
	}
}
