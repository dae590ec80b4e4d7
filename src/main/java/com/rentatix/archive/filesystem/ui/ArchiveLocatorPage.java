/*
 * Wizard page with a save-style locator control whose browse action opens a save-file dialog
 * seeded from the last location. The chosen locator is published under the "locator" argument, and
 * a default path can be stored for callers to read back.
 */
package com.rentatix.archive.filesystem.ui;

import com.rentatix.application.wizard.CommonLocatorPage;
import com.rentatix.application.wizard.LocatorSaveControl;
import com.rentatix.claptz.common.ui.UITools;

import de.obvara.tools.message.IMessageBundle;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ArchiveLocatorPage extends CommonLocatorPage {

	public static final String ID = ArchiveLocatorPage.class.getName();

	public static final String NAME = ID;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String defaultPath;

	public ArchiveLocatorPage() {
		super("locator"); //$NON-NLS-1$
		setTitle(Msg.getString("ArchiveLocatorPage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("ArchiveLocatorPage.Description")); //$NON-NLS-1$

		setArgumentNameLocator("locator"); //$NON-NLS-1$
	}

	@Override
	protected LocatorSaveControl basicCreateLocatorControl(Composite parent) {
		return new LocatorSaveControl(parent, SWT.NONE) {

			// Splits the last location into its absolute parent directory and file name, so the
			// dialog opens in that directory with the name filled in. The dialog's result is
			// returned unchanged.
			protected String browse(String lastLocation) {
				String dialogTitle = Msg.getString("ArchiveLocatorPage.QueryFilenameLabel"); //$NON-NLS-1$

				File file = new File(lastLocation);
				String dir = file.getAbsoluteFile().getParent();
				String filename = file.getName();

				String location = UITools.queryFilenameSave(dialogTitle,
						getFilterExtensions(), getFilterNames(), dir, filename,
						false);
				return location;
			}

		};
	}

	protected String getDefaultPath() {
		return defaultPath;
	}

	/**
	 * The cast depends on the control having been built by basicCreateLocatorControl, which always
	 * returns a LocatorSaveControl.
	 */
	protected LocatorSaveControl getLocatorSaveControl() {
		return (LocatorSaveControl) getLocatorControl();
	}

	public void setDefaultPath(String defaultPath) {
		this.defaultPath = defaultPath;
	}

}
