/*
 * Location page for a folder: browsing opens a directory dialog, and the page completes for a path
 * that does not exist yet or names an existing directory.
 */
package com.rentatix.application.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * A wizard page asking for a folder.
 */
public class DirectoryLocatorPage extends CommonLocatorPage {

	public DirectoryLocatorPage(String pageName) {
		super(pageName);
	}

	@Override
	protected LocatorControl basicCreateLocatorControl(Composite parent) {
		return new LocatorControl(parent, SWT.NONE) {
			@Override
			protected String browse(String lastLocation) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				// An empty last location leaves the dialog at its own start folder; a cancelled
				// dialog returns null, which LocatorControl ignores.
				if (lastLocation != null && !lastLocation.isEmpty()) {
					dialog.setFilterPath(lastLocation);
				}
				return dialog.open();
			}
		};
	}

	@Override
	protected boolean isLocationValid() {
		// A folder that does not exist yet passes; an existing file fails.
		return getLocator() != null && (!getLocator().exists() || getLocator().isDirectory());
	}
}
