/*
 * Shows three text fields on one properties page, for a Batch's base directory path template, log
 * file template and log prefix. createControl fills each field from the batch and shows a null
 * value as an empty string. pageCommit writes all three texts back whether or not they were
 * edited, so an empty field is stored as an empty string.
 */
package com.rentatix.batch.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.batch.kernel.Batch;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A properties page for the common settings of a Batch
 * 
 */
public class BatchCommonPropertiesPage extends CommonPropertiesPage {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	private Text textLogFile;
	private Text textLogPrefix;
	private Text textBaseDir;

	private Composite composite;

	public BatchCommonPropertiesPage() {
		super(Msg.getString("BatchCommonPropertiesPage.title")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		// Two columns, with each label on the left and its text field filling the rest of the row
		// on the right.
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		Label lblPath = new Label(composite, SWT.NONE);
		lblPath.setText(Msg.getString("BatchCommonPropertiesPage.baseDir.label")); //$NON-NLS-1$
		
		textBaseDir = new Text(composite, SWT.BORDER);
		// Only the field's width grows with the page, not its height.
		GridData gd_textBaseDir = new GridData(SWT.FILL, SWT.FILL, true, false);
		textBaseDir.setLayoutData(gd_textBaseDir);
		// The batch's path template is shown under the base-directory label.
		String pathElt = myObject().getPathTemplate();
		if (pathElt == null) {
			pathElt = ""; //$NON-NLS-1$
		}
		textBaseDir.setText(pathElt);
		
		Label lblName = new Label(composite, SWT.NONE);
		lblName.setText(Msg.getString("BatchCommonPropertiesPage.logFile.label")); //$NON-NLS-1$
		textLogFile = new Text(composite, SWT.BORDER);
		GridData gd_textLogFile = new GridData(SWT.FILL, SWT.FILL, true, false);
		textLogFile.setLayoutData(gd_textLogFile);
		String nameElt = myObject().getLogFileTemplate();
		if (nameElt == null) {
			nameElt = ""; //$NON-NLS-1$
		}
		textLogFile.setText(nameElt);
		

		Label lblLabel = new Label(composite, SWT.NONE);
		lblLabel.setText(Msg.getString("BatchCommonPropertiesPage.logPrefix.label")); //$NON-NLS-1$
		textLogPrefix = new Text(composite, SWT.BORDER);
		GridData gd_textLogPrefix = new GridData(SWT.FILL, SWT.FILL, true, false);
		textLogPrefix.setLayoutData(gd_textLogPrefix);
		String path = myObject().getLogPrefix();
		if (path == null) {
			path = ""; //$NON-NLS-1$
		}
		textLogPrefix.setText(path);
	}

	/**
	 * Casts the page's object to Batch; the page assumes it is opened only for Batch objects.
	 */
	protected Batch myObject() {
		return (Batch) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// Every field is written back unconditionally, including ones the user never touched.
		myObject().setPathTemplate(textBaseDir.getText());
		myObject().setLogFileTemplate(textLogFile.getText());
		myObject().setLogPrefix(textLogPrefix.getText());
		return super.pageCommit();
	}

}
