/*
 * Properties page for a BatchOpenDocumentsSourceTemplate with a single attachments field.
 * createControl shows the stored template, blank when null, and pageCommit writes the typed text
 * back before calling the superclass commit.
 */
package com.rentatix.batch.common;

import com.rentatix.application.batch.BatchOpenDocumentsSourceTemplate;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BatchOpenDocumentsSourceTemplatePropertiesPage extends
		CommonPropertiesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Text textAttachments;
	private Composite composite;

	public BatchOpenDocumentsSourceTemplatePropertiesPage() {
		super(Msg.getString("BatchOpenDocumentsSourceTemplatePropertiesPage.title", 
				new Object[] {}));
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		// Two columns, label and field; the empty label below pushes the example hint into the
		// field column.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		new Label(composite, SWT.NONE)
				.setText(Msg
						.getString(
								"BatchOpenDocumentsSourceTemplatePropertiesPage.label.attachments",
								new Object[] {}));
		textAttachments = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		textAttachments.setLayoutData(gridData);
		String value = myObject().getAttachmentsTemplate();
		// SWT Text does not accept null, so an unset template is shown as empty.
		if (value == null) {
			value = "";
		}
		textAttachments.setText(value);

		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE)
				.setText(Msg
						.getString(
								"BatchOpenDocumentsSourceTemplatePropertiesPage.label.attachmentsExample",
								new Object[] {}));

	}

	/**
	 * Casts getObject to the template type this page edits.
	 */
	protected BatchOpenDocumentsSourceTemplate myObject() {
		return (BatchOpenDocumentsSourceTemplate) getObject();
	}

	/**
	 * An empty field is stored as an empty string. textAttachments must already exist, so
	 * createControl has to run first.
	 */
	@Override
	protected boolean pageCommit() {
		myObject().setAttachmentsTemplate(textAttachments.getText());
		return super.pageCommit();
	}

}
