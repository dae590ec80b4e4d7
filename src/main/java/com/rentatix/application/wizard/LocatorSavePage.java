/*
 * Location page for a file to write; it uses a LocatorSaveControl and keeps the base page's check,
 * which accepts any non-empty location.
 */
package com.rentatix.application.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page asking for a file to write.
 */
public class LocatorSavePage extends CommonLocatorPage {

	public LocatorSavePage(String pageName) {
		super(pageName);
	}

	@Override
	protected LocatorControl basicCreateLocatorControl(Composite parent) {
		return new LocatorSaveControl(parent, SWT.NONE);
	}

	protected LocatorSaveControl getLocatorSaveControl() {
		// The cast holds because basicCreateLocatorControl in this class creates a
		// LocatorSaveControl.
		return (LocatorSaveControl) getLocatorControl();
	}
}
