/*
 * Properties page that edits a BatchFileSourceTemplate. createControl builds a two-column form
 * with path, regex filter and attachments fields and a recursion checkbox, each filled from the
 * template. pageCommit writes the widget values back, then hands over to the superclass commit.
 * The template is reached through myObject, which casts getObject, so the page object must be a
 * BatchFileSourceTemplate. createControl must run before pageCommit, or the widget fields are
 * still null.
 */
package com.rentatix.batch.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.batch.kernel.BatchFileSourceTemplate;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BatchFileSourceTemplatePropertiesPage extends
		CommonPropertiesPage {
	/**
	 * Message bundle that supplies the localized title, labels and example hints under the keys
	 * used below.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Text textPath;
	private Text textFilter;
	private Text textAttachments;
	private Button btnRecursive;
	private Composite composite;

	public BatchFileSourceTemplatePropertiesPage() {
		super(Msg.getString("BatchFileSourceTemplatePropertiesPage.title", 
				new Object[] {}));
	}

	/**
	 * Each row holds a label in the first column and a field in the second; the empty labels below
	 * fill the first column so each example hint lines up under its field.
	 */
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		new Label(composite, SWT.NONE).setText(Msg
				.getString(
						"BatchFileSourceTemplatePropertiesPage.label.path", 
						new Object[] {}));
		textPath = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		textPath.setLayoutData(gridData);
		String value = myObject().getPathTemplate();
		// SWT Text rejects a null string, so a missing template is shown as empty.
		if (value == null) {
			value = "";
		}
		textPath.setText(value);

		new Label(composite, SWT.NONE).setText(Msg
				.getString(
						"BatchFileSourceTemplatePropertiesPage.label.filter", 
						new Object[] {}));
		textFilter = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		textFilter.setLayoutData(gridData);
		value = myObject().getRegexFilter();
		if (value == null) {
			value = "";
		}
		textFilter.setText(value);
		
		
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE).setText(Msg
				.getString(
						"BatchFileSourceTemplatePropertiesPage.label.filterExample", 
						new Object[] {}));

		
		new Label(composite, SWT.NONE).setText(Msg
				.getString(
						"BatchFileSourceTemplatePropertiesPage.label.attachments", 
						new Object[] {}));
		textAttachments = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		textAttachments.setLayoutData(gridData);
		value = myObject().getAttachmentsTemplate();
		if (value == null) {
			value = "";
		}
		textAttachments.setText(value);

		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE).setText(Msg
				.getString(
						"BatchFileSourceTemplatePropertiesPage.label.attachmentsExample", 
						new Object[] {}));

		
		btnRecursive = new Button(composite, SWT.CHECK);
		// Spans both columns so the checkbox sits on a row of its own.
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		btnRecursive.setLayoutData(gridData);
		btnRecursive.setText(Msg
				.getString(
						"BatchFileSourceTemplatePropertiesPage.label.subdirs", 
						new Object[] {}));
		btnRecursive.setSelection(myObject().isRecursive());

	}

	protected BatchFileSourceTemplate myObject() {
		return (BatchFileSourceTemplate) getObject();
	}

	/**
	 * Empty fields are stored as empty strings, not null, so a template that was null reads back
	 * as an empty string after a commit.
	 */
	@Override
	protected boolean pageCommit() {
		myObject().setPathTemplate(textPath.getText());
		myObject().setRegexFilter(textFilter.getText());
		myObject().setAttachmentsTemplate(textAttachments.getText());
		myObject().setRecursive(btnRecursive.getSelection());
		return super.pageCommit();
	}

}
