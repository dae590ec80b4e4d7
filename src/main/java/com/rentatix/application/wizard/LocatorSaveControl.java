/*
 * Location control for a file to write: browse opens a save dialog with the control's filters,
 * prefilled from the current entry, and setOverwrite has the dialog confirm before an existing
 * file is replaced.
 */
package com.rentatix.application.wizard;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * A location field for a file to write; the button opens the save dialog.
 */
public class LocatorSaveControl extends LocatorControl {

	public LocatorSaveControl(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected String browse(String lastLocation) {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setOverwrite(true);
		if (getFilterExtensions() != null) {
			dialog.setFilterExtensions(getFilterExtensions());
		}
		if (getFilterNames() != null) {
			dialog.setFilterNames(getFilterNames());
		}
		if (lastLocation != null && !lastLocation.isEmpty()) {
			File file = new File(lastLocation);
			// The last location is split into folder and name, so "/out/report.pdf" gives folder
			// "/out" and name "report.pdf"; the absolute file gives a bare name a parent folder.
			dialog.setFilterPath(file.getAbsoluteFile().getParent());
			dialog.setFileName(file.getName());
		}
		return dialog.open();
	}
}
