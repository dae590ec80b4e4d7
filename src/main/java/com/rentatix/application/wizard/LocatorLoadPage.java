/*
 * Location page for a file to read: the file dialog opens with the control's filters, starting
 * near the last location. Only a path naming an existing file that is not a directory completes
 * the page.
 */
package com.rentatix.application.wizard;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * A wizard page asking for a file to read; only an existing file completes the page.
 */
public class LocatorLoadPage extends CommonLocatorPage {

	public LocatorLoadPage(String pageName) {
		super(pageName);
	}

	@Override
	protected LocatorControl basicCreateLocatorControl(Composite parent) {
		return new LocatorControl(parent, SWT.NONE) {
			@Override
			protected String browse(String lastLocation) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				if (getFilterExtensions() != null) {
					dialog.setFilterExtensions(getFilterExtensions());
				}
				if (getFilterNames() != null) {
					dialog.setFilterNames(getFilterNames());
				}
				if (lastLocation != null && !lastLocation.isEmpty()) {
					File file = new File(lastLocation);
					// A typed directory becomes the start folder itself; a file path starts in its
					// parent, so "/data/in.txt" opens in "/data". getAbsoluteFile gives a bare
					// name like "in.txt" a parent in the working directory.
					dialog.setFilterPath(file.isDirectory() ? file.getPath() : file.getAbsoluteFile().getParent());
				}
				return dialog.open();
			}
		};
	}

	@Override
	protected boolean isLocationValid() {
		// Each getLocator call builds the locator anew, resolving a relative path against the base
		// locator.
		return getLocator() != null && getLocator().exists() && !getLocator().isDirectory();
	}
}
