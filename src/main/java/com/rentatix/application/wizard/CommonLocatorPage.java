package com.rentatix.application.wizard;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A wizard page asking for a location; the location is committed as a locator into the wizard
 * arguments under {@link #getArgumentNameLocator()} (right away while typing when
 * {@link #setCommitImmediately(boolean)} is set). A relative location is resolved against the
 * base locator.
 */
@SuppressWarnings("rawtypes")
public abstract class CommonLocatorPage extends CommonWizardPage {

	/**
	 * The argument the locator is read from and committed to; set it before the page reads or
	 * commits values.
	 */
	private String argumentNameLocator = "locator"; //$NON-NLS-1$

	private ILocator baseLocator;

	private boolean commitImmediately;

	private String[] filterExtensions;

	private String[] filterNames;

	private LocatorControl locatorControl;

	protected CommonLocatorPage(String pageName) {
		super(pageName);
	}

	/**
	 * The location control of the page.
	 */
	protected abstract LocatorControl basicCreateLocatorControl(Composite parent);

	@Override
	protected Control createControlBody(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		locatorControl = basicCreateLocatorControl(composite);
		locatorControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Filters set before the control existed are handed on now.
		locatorControl.setFilterExtensions(filterExtensions);
		locatorControl.setFilterNames(filterNames);
		// SWT also fires this for setLocationString, so with commitImmediately set, readValues
		// commits the loaded value as well.
		locatorControl.getText().addModifyListener(e -> {
			if (commitImmediately) {
				commitLocator();
			}
			setPageComplete(isLocationValid());
		});
		readValues();
		return composite;
	}

	/**
	 * Puts the entered location as a locator into the arguments (removes it when empty).
	 */
	protected void commitLocator() {
		ILocator locator = getLocator();
		if (locator == null) {
			// An empty field removes the argument rather than storing an empty locator.
			getArgs().remove(argumentNameLocator);
		} else {
			getArgs().put(argumentNameLocator, locator);
		}
	}

	public String getArgumentNameLocator() {
		return argumentNameLocator;
	}

	public ILocator getBaseLocator() {
		return baseLocator;
	}

	public String[] getFilterExtensions() {
		return filterExtensions;
	}

	public String[] getFilterNames() {
		return filterNames;
	}

	/**
	 * The locator of the location entered, or null.
	 */
	public ILocator getLocator() {
		// Before the control exists, and for blank input (the control trims it), there is no
		// locator.
		String location = locatorControl == null ? null : locatorControl.getLocationString();
		if (location == null || location.isEmpty()) {
			return null;
		}
		File file = new File(location);
		// E.g. "out.txt" with base "/data/in.pdf" (a file) becomes "/data/out.txt"; with base
		// "/data" (an existing folder) it is also "/data/out.txt".
		if (!file.isAbsolute() && baseLocator != null) {
			File base = new File(baseLocator.getFullName());
			file = new File(base.isDirectory() ? base : base.getAbsoluteFile().getParentFile(), location);
		}
		return new FileLocator(file);
	}

	/**
	 * The location proposed when the arguments give none, null for none (subclasses).
	 */
	protected String getDefaultPath() {
		return null;
	}

	protected LocatorControl getLocatorControl() {
		return locatorControl;
	}

	public boolean isCommitImmediately() {
		return commitImmediately;
	}

	/**
	 * Whether the entered location can be used; anything not empty by default.
	 */
	protected boolean isLocationValid() {
		return getLocator() != null;
	}

	@Override
	protected boolean pageCommit() {
		// Committed even if commitImmediately already did so, so the arguments match the field
		// when the page commits.
		commitLocator();
		return super.pageCommit();
	}

	/**
	 * Shows the locator of the arguments (else the default path, else the base locator) in the
	 * control.
	 */
	protected void readValues() {
		if (locatorControl == null || locatorControl.isDisposed()) {
			return;
		}
		Object value = getArgs().get(argumentNameLocator);
		String location = null;
		if (value instanceof ILocator) {
			location = ((ILocator) value).getFullName();
			// A StringLocator, matched by simple class name only, is shown by its local name under
			// the base locator rather than by its full name.
			if (baseLocator != null && value.getClass().getSimpleName().equals("StringLocator")) { //$NON-NLS-1$
				location = new File(baseLocator.getFullName(), ((ILocator) value).getLocalName()).getPath();
			}
		} else if (value != null) {
			// Any other non-null value is shown as its string form.
			location = String.valueOf(value);
		} else if (getDefaultPath() != null) {
			location = getDefaultPath();
		} else if (baseLocator != null) {
			location = baseLocator.getFullName();
		}
		locatorControl.setLocationString(location);
		// Page completeness follows the loaded value, not only typing.
		setPageComplete(isLocationValid());
	}

	public void setArgumentNameLocator(String argumentNameLocator) {
		this.argumentNameLocator = argumentNameLocator;
	}

	public void setBaseLocator(ILocator baseLocator) {
		this.baseLocator = baseLocator;
	}

	public void setCommitImmediately(boolean commitImmediately) {
		this.commitImmediately = commitImmediately;
	}

	public void setFilterExtensions(String[] filterExtensions) {
		this.filterExtensions = filterExtensions;
		if (locatorControl != null) {
			locatorControl.setFilterExtensions(filterExtensions);
		}
	}

	public void setFilterNames(String[] filterNames) {
		this.filterNames = filterNames;
		if (locatorControl != null) {
			locatorControl.setFilterNames(filterNames);
		}
	}

	@Override
	protected void update() {
		super.update();
		readValues();
	}
}
