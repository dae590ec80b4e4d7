/*
 * A wizard page with one checkbox for the importer's rename-fields option, keyed by
 * PageImporter.ARG_RENAME_FIELDS. It shows the value already in the wizard's args and stores the
 * checked state as a boxed Boolean when the page commits.
 */
package com.rentatix.pdf.processor.pageimporter.wizard;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;
import com.rentatix.pdf.processor.pageimporter.PageImporter;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class FormWizardPage extends CommonWizardPage {
	static final private IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Assigned in createControl, so the page must have built its control before pageCommit reads
	 * it.
	 */
	private Button renameFieldsButton;

	public FormWizardPage(String pageName) {
		super(pageName);
		this.setTitle(Msg.getString("FormWizardPage.title"));
	}

	@Override
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout panelLayout = new GridLayout();
		panelLayout.numColumns = 1;
		panelLayout.makeColumnsEqualWidth = false;
		SWTTools.configureLayout(panelLayout, true);
		panel.setLayout(panelLayout);

		renameFieldsButton = new Button(panel, SWT.CHECK);
		renameFieldsButton.setText(Msg
				.getString("FormWizardPage.LabelRenameFields"));
		// The initial state is read through the wizard's args and is false when the key is absent.
		boolean renameFields = ArgTools
				.getBool(
						getWizard().getArgs(),
						PageImporter.ARG_RENAME_FIELDS,
						false);
		renameFieldsButton.setSelection(renameFields);

		setControl(panel);
	}

	@Override
	protected boolean pageCommit() {
		// Writes the checkbox state under the same key that createControl reads, replacing any
		// earlier value, then returns the inherited commit result.
		getArgs().put(
				PageImporter.ARG_RENAME_FIELDS,
				new Boolean(renameFieldsButton.getSelection()));
		return super.pageCommit();
	}
}
