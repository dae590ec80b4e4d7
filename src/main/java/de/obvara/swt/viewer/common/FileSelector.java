/*
 * Edits a file or directory name as text next to a "..." button that opens a directory dialog or a
 * load or save file dialog. The dialog starts from the name currently typed, resolved against an
 * optional parent directory. A chosen path that lies under that directory is stored relative to
 * it. Any text is accepted as the value, and null is read as "".
 */
package de.obvara.swt.viewer.common;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * A viewer for a file or directory name: a text field and a button opening the file (or
 * directory) dialog. Names chosen in the dialog are made relative to the parent directory if they
 * lie in it. With variables supported, the text may hold template expressions ("${...}").
 */
public class FileSelector extends TextBasedViewer<String> {

	private Button button;

	private int defaultExtensionIndex;

	private String dialogMessage;

	private String dialogTitle;

	private String[] extensionNames;

	private String[] extensionSuffixes;

	private File parentDirectory;

	private boolean queryDirectory;

	private boolean queryLoad = true;

	private boolean supportVariables;

	public FileSelector(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected Control createControl(Composite ctrlParent, int style) {
		// The given style is replaced by BORDER | SINGLE for the text. The layout gets a second
		// column so that the button sits right of the text.
		Composite composite = (Composite) super.createControl(ctrlParent, SWT.BORDER | SWT.SINGLE);
		((GridLayout) composite.getLayout()).numColumns = 2;
		((GridLayout) composite.getLayout()).horizontalSpacing = 5;
		button = new Button(composite, SWT.PUSH);
		button.setText("..."); //$NON-NLS-1$
		button.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		button.addListener(SWT.Selection, e -> onBrowse());
		return composite;
	}

	@Override
	protected String defaultValue() {
		return ""; //$NON-NLS-1$
	}

	public boolean isSupportVariables() {
		return supportVariables;
	}

	protected void onBrowse() {
		String selected;
		String current = getText().getText();
		// May be null when the field is empty or holds a variable and no parent directory is set;
		// the dialog then opens without a start path.
		File start = resolve(current);
		if (queryDirectory) {
			DirectoryDialog dialog = new DirectoryDialog(getControl().getShell(), SWT.NONE);
			if (dialogTitle != null) {
				dialog.setText(dialogTitle);
			}
			if (dialogMessage != null) {
				dialog.setMessage(dialogMessage);
			}
			if (start != null) {
				// A directory dialog opens in the typed directory itself, or in the parent folder
				// when the name is a file.
				dialog.setFilterPath(start.isDirectory() ? start.getPath() : start.getParent());
			}
			selected = dialog.open();
		} else {
			// queryLoad chooses between an open dialog and a save dialog; it is true unless
			// changed.
			FileDialog dialog = new FileDialog(getControl().getShell(), queryLoad ? SWT.OPEN : SWT.SAVE);
			if (dialogTitle != null) {
				dialog.setText(dialogTitle);
			}
			if (extensionNames != null) {
				dialog.setFilterNames(extensionNames);
			}
			if (extensionSuffixes != null) {
				dialog.setFilterExtensions(extensionSuffixes);
				// The filter index is set only together with the suffixes it points into.
				dialog.setFilterIndex(defaultExtensionIndex);
			}
			if (start != null) {
				dialog.setFilterPath(start.getParent());
				dialog.setFileName(start.getName());
			}
			selected = dialog.open();
		}
		// A cancelled dialog returns null and leaves the value unchanged.
		if (selected != null) {
			setValue(relativize(new File(selected)));
		}
	}

	@Override
	protected String parseValue(String string) {
		return string == null ? "" : string; //$NON-NLS-1$
	}

	protected String relativize(File file) {
		if (parentDirectory != null) {
			// The separator is appended so that a sibling with the same prefix does not match.
			// Example: with parent /data, /data/maps/a.txt becomes "maps/a.txt", while /database/x
			// stays as it is.
			String parent = parentDirectory.getAbsolutePath() + File.separator;
			if (file.getAbsolutePath().startsWith(parent)) {
				return file.getAbsolutePath().substring(parent.length());
			}
		}
		// Paths outside the parent directory, or any path when none is set, keep the form the
		// dialog returned.
		return file.getPath();
	}

	/**
	 * The file the name stands for (against the parent directory), or null for names with
	 * variables or empty names.
	 */
	protected File resolve(String name) {
		// Empty names and, with variables supported, names containing "${" cannot be resolved, so
		// the parent directory (possibly null) is used as the start point.
		if (name == null || name.isEmpty() || (supportVariables && name.contains("${"))) { //$NON-NLS-1$
			return parentDirectory;
		}
		File file = new File(name);
		// Relative names are taken against the parent directory; absolute names are used as given.
		if (!file.isAbsolute() && parentDirectory != null) {
			file = new File(parentDirectory, name);
		}
		return file;
	}

	public void setDefaultExtensionIndex(int defaultExtensionIndex) {
		this.defaultExtensionIndex = defaultExtensionIndex;
	}

	public void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public void setExtensionNames(String[] extensionNames) {
		this.extensionNames = extensionNames;
	}

	public void setExtensionSuffixes(String[] extensionSuffixes) {
		this.extensionSuffixes = extensionSuffixes;
	}

	public void setParentDirectory(File parentDirectory) {
		this.parentDirectory = parentDirectory;
	}

	public void setQueryDirectory(boolean queryDirectory) {
		this.queryDirectory = queryDirectory;
	}

	public void setQueryLoad(boolean queryLoad) {
		this.queryLoad = queryLoad;
	}

	public void setSupportVariables(boolean supportVariables) {
		this.supportVariables = supportVariables;
	}

	/**
	 * The name shown.
	 */
	public String stringValue() {
		String value = getValue();
		return value == null ? "" : value; //$NON-NLS-1$
	}

	@Override
	protected void updateEnablement() {
		super.updateEnablement();
		if (button != null) {
			button.setEnabled(isEnabled());
		}
	}

	@Override
	protected boolean validate(Object object) {
		// Every text is accepted as a valid name.
		return true;
	}

	/**
	 * The text field.
	 */
	public Text getTextField() {
		return getText();
	}
}
