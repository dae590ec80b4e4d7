package com.rentatix.claptz.common.ui;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.tools.swt.FileDialogTools;
import de.obvara.tools.ui.Toolkit;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user for files and directories (on the current parent shell); every query answers
 * <code>null</code> when cancelled or without a user interface.
 */
public class UITools {

	/**
	 * A directory chosen by the user, starting at <code>initialPath</code>.
	 */
	public static String queryDirectory(String title, String message, String initialPath) {
		// Without a display there is nobody to ask, so answer null at once, as for a cancel.
		if (Toolkit.get().isSilent()) {
			return null;
		}
		// A one-element array carries the answer out of the lambda, which runs on the display
		// thread; if the display is gone by then, it stays null.
		String[] result = { null };
		Toolkit.get().invokeNow(() -> {
			DirectoryDialog dialog = new DirectoryDialog(parentShell());
			if (title != null) {
				dialog.setText(title);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			if (initialPath != null) {
				File file = new File(initialPath);
				// Start in the path itself if it is a directory or a root, else in its parent:
				// "/data/in.csv" opens "/data".
				dialog.setFilterPath(file.isDirectory() || file.getParent() == null ? file.getPath() : file.getParent());
			}
			result[0] = dialog.open();
		});
		return result[0];
	}

	/**
	 * A file to read chosen by the user, with the filter patterns (such as "*.pdf") and their
	 * names, starting at <code>initialPath</code> (a file or a directory).
	 */
	public static String queryFilenameLoad(String title, String[] extensions, String[] names, String initialPath) {
		if (Toolkit.get().isSilent()) {
			return null;
		}
		String[] result = { null };
		Toolkit.get().invokeNow(() -> result[0] = FileDialogTools.queryFilenameLoad(parentShell(), title,
				extensions, names, initialPath));
		return result[0];
	}

	/**
	 * A file to write chosen by the user in <code>directory</code> (or the directory of
	 * <code>filename</code> if that is a path), proposing <code>filename</code>; with
	 * <code>confirmOverwrite</code> the user confirms replacing an existing file.
	 */
	public static String queryFilenameSave(String title, String[] extensions, String[] names, String directory,
			String filename, boolean confirmOverwrite) {
		if (Toolkit.get().isSilent()) {
			return null;
		}
		String[] result = { null };
		Toolkit.get().invokeNow(() -> {
			FileDialog dialog = new FileDialog(parentShell(), SWT.SAVE);
			if (title != null) {
				dialog.setText(title);
			}
			if (extensions != null) {
				dialog.setFilterExtensions(extensions);
			}
			if (names != null) {
				dialog.setFilterNames(names);
			}
			String dir = directory;
			String name = filename;
			// A filename with a path is split: "out/report.pdf" proposes "report.pdf" in "out",
			// unless an explicit directory is given, which wins over "out".
			if (filename != null) {
				File file = new File(filename);
				if (file.getParent() != null) {
					if (dir == null) {
						dir = file.getParent();
					}
					name = file.getName();
				}
			}
			if (dir != null) {
				dialog.setFilterPath(dir);
			}
			if (name != null) {
				dialog.setFileName(name);
			}
			// With true, the dialog asks before answering a file that already exists.
			dialog.setOverwrite(confirmOverwrite);
			result[0] = dialog.open();
		});
		return result[0];
	}

	protected static Shell parentShell() {
		return SWTStageTools.getParentShellOrDefault();
	}

	private UITools() {
		super();
	}

}
