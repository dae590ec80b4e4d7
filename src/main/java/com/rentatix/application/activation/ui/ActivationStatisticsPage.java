/*
 * Wizard page that shows only a fixed, localized description. It has no input fields, and its
 * commit defers entirely to the base page.
 */
package com.rentatix.application.activation.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ActivationStatisticsPage extends CommonWizardPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * @param pageName
	 */
	public ActivationStatisticsPage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("ActivationStatisticsPage.Title")); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@SuppressWarnings("nls")
	@Override
	public void createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		setControl(main);

		GridLayout mainLayout = new GridLayout(2, false);
		main.setLayout(mainLayout);

		Label description = new Label(main, SWT.WRAP);
		// The description spans both grid columns and wraps at the 400-pixel width hint.
		GridData descriptionData = new GridData(SWT.FILL, SWT.FILL, true,
				false, 2, 1);
		descriptionData.widthHint = 400;
		description.setLayoutData(descriptionData);
		description.setText(Msg
				.getString("ActivationStatisticsPage.Description")); //$NON-NLS-1$
	}

	@Override
	protected boolean pageCommit() {
		return super.pageCommit();
	}
}
