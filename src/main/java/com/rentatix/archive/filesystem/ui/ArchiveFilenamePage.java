/*
 * Wizard page where the user types a bare file name, which the page joins with a preset parent
 * locator and type to form the archive target. Call the setters for name, parent and type before
 * createControl, because updateView fills the text field from the name and validates at once.
 * Every edit revalidates the page, and committing it stores the built locator under the "locator"
 * argument.
 */
package com.rentatix.archive.filesystem.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ArchiveFilenamePage extends CommonWizardPage<CommonWizard> {

	public static final String ID = ArchiveFilenamePage.class.getName();
	
	public static final String NAME = ID;
	
	static final IMessageBundle Msg = PACKAGE.Messages;
	
	private String locatorName;

	private ILocator locatorParent;
	
	private String locatorType;

	private TextViewer cFilename;

	public ArchiveFilenamePage() {
		super("locator"); //$NON-NLS-1$
		setTitle(Msg.getString("ArchiveFilenamePage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("ArchiveFilenamePage.Description")); //$NON-NLS-1$
	}

	/**
	 * An empty name leaves the page incomplete with no message. Any other name completes the page,
	 * and an existing target only raises a warning, so overwriting stays allowed.
	 */
	protected void checkLocator() {
		String filename = (String) cFilename.getValue();
		if (filename.isEmpty()) {
			setMessage(null);
			setPageComplete(false);
		} else {
			setPageComplete(true);
			ILocator newLocator = getCurrentLocator();
			if (newLocator.exists()) {
				setMessage(Msg.getString("ArchiveFilenamePage.MessageFileExists"), IMessageProvider.WARNING); //$NON-NLS-1$
			} else {
				setMessage(null);
			}
		}
		// Refreshes the wizard buttons so they follow the completion state just set.
		getContainer().updateButtons();
	}

	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		initializeDialogUnits(panel);
		// Two columns: the label, then the text field, which takes the extra horizontal space.
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, true);
		panel.setLayout(layout);
		setControl(panel);

		Label cFilenameLabel = new Label(panel, SWT.NONE);
		cFilenameLabel.setText(Msg.getString("ArchiveFilenamePage.Filename.Label")); //$NON-NLS-1$

		cFilename = new TextViewer(panel, SWT.BORDER);
		cFilename.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		// Every value change reruns checkLocator, keeping the completion state and the warning
		// current.
		cFilename.addValueChangedListener(new IValueChangedListener() {
			public void valueChanged(ValueChangedEvent event) {
				checkLocator();
			}
		});

		// Must come after cFilename is created, because both updateView and checkLocator read it.
		updateView();
	}

	protected ILocator getCurrentLocator() {
		String filename = (String) cFilename.getValue();
		// Joins name, a dot and the type: name "report" with type "xml" gives the child
		// "report.xml" of the parent. A null parent makes this call throw.
		ILocator newLocator = getLocatorParent().getChild(
				filename + "." + getLocatorType()); //$NON-NLS-1$
		return newLocator;
	}

	public String getLocatorName() {
		return locatorName;
	}
	
	public ILocator getLocatorParent() {
		return locatorParent;
	}

	public String getLocatorType() {
		return locatorType;
	}

	@Override
	protected boolean pageCommit() {
		// Stores the locator built from the text as it is now, not from the initial name.
		getArgs().put("locator", getCurrentLocator()); //$NON-NLS-1$
		return super.pageCommit();
	}
	
	public void setLocatorName(String locatorName) {
		this.locatorName = locatorName;
	}
	
	public void setLocatorParent(ILocator locationParent) {
		this.locatorParent = locationParent;
	}

	public void setLocatorType(String locatorType) {
		this.locatorType = locatorType;
	}
	
	protected void updateView() {
		cFilename.setValue(getLocatorName());
		checkLocator();
	}

}
