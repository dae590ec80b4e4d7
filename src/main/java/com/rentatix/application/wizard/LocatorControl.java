package com.rentatix.application.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A field for a location (a file or folder path) with a button opening the fitting dialog
 * ({@link #browse(String)}).
 */
public abstract class LocatorControl extends Composite {

	private final Button browseButton;

	private String[] filterExtensions;

	private String[] filterNames;

	private final Text text;

	protected LocatorControl(Composite parent, int style) {
		super(parent, style);
		// Two columns, the text field growing beside the button; zero margins line the control up
		// with the other page controls.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		text = new Text(this, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		browseButton = new Button(this, SWT.PUSH);
		browseButton.setText(PACKAGE.Messages.getString("LocatorControl.browse")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog starts at the current entry; cancelling (null) leaves the field
				// unchanged.
				String location = browse(getLocationString());
				if (location != null) {
					setLocationString(location);
				}
			}
		});
	}

	/**
	 * Asks the user for a location, starting at the last one; null when cancelled.
	 */
	protected abstract String browse(String lastLocation);

	public String[] getFilterExtensions() {
		return filterExtensions;
	}

	public String[] getFilterNames() {
		return filterNames;
	}

	/**
	 * The location entered (trimmed), or an empty string.
	 */
	public String getLocationString() {
		// Trimmed, so surrounding spaces never reach the path; a disposed field reads as empty,
		// never null.
		return text.isDisposed() ? "" : text.getText().trim(); //$NON-NLS-1$
	}

	public Text getText() {
		return text;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The children are set explicitly so that they show as disabled too.
		text.setEnabled(enabled);
		browseButton.setEnabled(enabled);
	}

	public void setFilterExtensions(String[] filterExtensions) {
		// Only stored for the browse dialogs of subclasses.
		this.filterExtensions = filterExtensions;
	}

	public void setFilterNames(String[] filterNames) {
		this.filterNames = filterNames;
	}

	public void setLocationString(String location) {
		if (!text.isDisposed()) {
			// Null clears the field; setText also fires the modify listeners.
			text.setText(location == null ? "" : location); //$NON-NLS-1$
		}
	}
}
