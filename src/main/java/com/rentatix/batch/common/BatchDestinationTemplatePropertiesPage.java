/*
 * Edits a BatchDestinationTemplate's name, label, path template and its copy-source and
 * delete-source flags. createControl fills the widgets from the template, shows a null text as
 * empty, and disables the name field for system templates. The copy checkbox controls whether the
 * path field is enabled, both at first display and while the user toggles it. pageCommit writes
 * every widget value back at once, including fields that are disabled.
 */
package com.rentatix.batch.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.batch.kernel.BatchDestinationTemplate;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A properties page for BatchDestinationTemplate elements
 * 
 */
public class BatchDestinationTemplatePropertiesPage extends
		CommonPropertiesPage {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Checkbox that holds the template's delete-source flag.
	 */
	private Button btnDelete;

	/**
	 * Checkbox for the copy-source flag, which also controls whether textPath can be edited.
	 */
	private Button btnCopy;

	private Text textPath;
	private Text textName;
	private Text textLabel;

	private Composite composite;

	public BatchDestinationTemplatePropertiesPage() {
		super(Msg
				.getString("BatchDestinationTemplatePropertiesPage.title")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		Label lblName = new Label(composite, SWT.NONE);
		lblName.setText(Msg.getString("BatchDestinationTemplatePropertiesPage.name.label")); //$NON-NLS-1$
		textName = new Text(composite, SWT.BORDER);
		GridData gd_textName = new GridData(SWT.FILL, SWT.FILL, true, false);
		textName.setLayoutData(gd_textName);
		String nameElt = myObject().getName();
		if (nameElt == null) {
			nameElt = ""; //$NON-NLS-1$
		}
		textName.setText(nameElt);
		// A system template's name is shown but cannot be changed; pageCommit still writes back
		// the text that was loaded.
		if (myObject().isSystem()) {
			textName.setEnabled(false);
		}

		Label lblLabel = new Label(composite, SWT.NONE);
		lblLabel.setText(Msg.getString("BatchDestinationTemplatePropertiesPage.label.label")); //$NON-NLS-1$
		textLabel = new Text(composite, SWT.BORDER);
		GridData gd_textLabel = new GridData(SWT.FILL, SWT.FILL, true, false);
		textLabel.setLayoutData(gd_textLabel);
		String label = myObject().getLabel();
		if (label == null) {
			label = ""; //$NON-NLS-1$
		}
		textLabel.setText(label);

		btnCopy = new Button(composite, SWT.CHECK);
		// Spans both columns because the checkbox carries its own text and needs no separate
		// label.
		GridData gd_btnCopy = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		btnCopy.setLayoutData(gd_btnCopy);
		btnCopy.setText(Msg.getString("BatchDestinationTemplatePropertiesPage.copy.label")); //$NON-NLS-1$
		btnCopy.setSelection(myObject().isCopySource());
		btnCopy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// textPath is created further down, but this listener runs only after
				// createControl has finished, so the field already exists by then.
				textPath.setEnabled(btnCopy.getSelection());
			}
		});
		
		Label lblPath = new Label(composite, SWT.NONE);
		lblPath.setText(Msg.getString("BatchDestinationTemplatePropertiesPage.path.label")); //$NON-NLS-1$
		
		textPath = new Text(composite, SWT.BORDER);
		GridData gd_textPath = new GridData(SWT.FILL, SWT.FILL, true, false);
		textPath.setLayoutData(gd_textPath);
		String path = myObject().getPathTemplate();
		if (path == null) {
			path = ""; //$NON-NLS-1$
		}
		textPath.setText(path);
		// Matches the path field's enabled state to the stored flag, since the listener runs only
		// when the user toggles the checkbox.
		textPath.setEnabled(myObject().isCopySource());

		btnDelete = new Button(composite, SWT.CHECK);
		GridData gd_btnDelete = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		btnDelete.setLayoutData(gd_btnDelete);
		btnDelete.setText(Msg.getString("BatchDestinationTemplatePropertiesPage.delete.label")); //$NON-NLS-1$
		btnDelete.setSelection(myObject().isDeleteSource());
	}

	protected BatchDestinationTemplate myObject() {
		return (BatchDestinationTemplate) getObject();
	}

	/**
	 * The path template is stored even while the path field is disabled, so a path typed earlier
	 * survives when copying is switched off.
	 */
	@Override
	protected boolean pageCommit() {
		myObject().setName(textName.getText());
		myObject().setLabel(textLabel.getText());
		myObject().setPathTemplate(textPath.getText());
		myObject().setDeleteSource(btnDelete.getSelection());
		myObject().setCopySource(btnCopy.getSelection());
		return super.pageCommit();
	}

}
