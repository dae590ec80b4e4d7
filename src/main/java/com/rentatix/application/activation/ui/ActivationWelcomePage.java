/*
 * Builds the first activation wizard page, with a logo beside a header-font greeting, a spacer
 * beside a description, a full-width check box and a help hint. The check box writes straight to
 * the same check-on-startup flag that ActivationWelcome reads at startup, so toggling it takes
 * effect without finishing the wizard.
 */
package com.rentatix.application.activation.ui;

import com.rentatix.application.activation.ActivationEnvironment;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ActivationWelcomePage extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Create the page.
	 */
	public ActivationWelcomePage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("ActivationWelcomePage.Title")); //$NON-NLS-1$
	}

	/**
	 * Create contents of the page.
	 * 
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		// The logo and spacer go in the first column and the texts in the second, while the check
		// box and the help hint span both columns.
		container.setLayout(new GridLayout(2, false));

		Label lblLogo = new Label(container, SWT.CENTER);
		GridData gd_lblLogo = new GridData(SWT.CENTER, SWT.CENTER, false, true);
		// The width hint keeps the first column at a fixed width, which the spacer label below
		// also occupies.
		gd_lblLogo.widthHint = 100;
		lblLogo.setLayoutData(gd_lblLogo);

		Image imageLogo = SWTTools.getImage("icons/activation_welcome", this.getClass(), null,
				EnumIconSize.XLARGE, parent.getDisplay(), false);
		lblLogo.setImage(imageLogo);

		Label lblTitle = new Label(container, SWT.WRAP);
		lblTitle.setFont(JFaceResources.getHeaderFont());
		GridData gd_lblTitle = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		gd_lblTitle.widthHint = 400;
		lblTitle.setLayoutData(gd_lblTitle);
		lblTitle.setText(Msg.getString("ActivationWelcomePage.Hooray")); //$NON-NLS-1$

		// This empty label fills the first column, so the subtitle lines up under the title in the
		// second column.
		Label label_2 = new Label(container, SWT.NONE);
		label_2.setLayoutData(new GridData());

		Label lblSubtitle = new Label(container, SWT.WRAP);
		lblSubtitle.setFont(JFaceResources.getDefaultFont());
		GridData gd_lblSubtitle = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		gd_lblSubtitle.widthHint = 400;
		lblSubtitle.setLayoutData(gd_lblSubtitle);
		lblSubtitle.setText(Msg.getString("ActivationWelcomePage.Description")); //$NON-NLS-1$

		final Button btnDontShow = new Button(container, SWT.CHECK);
		btnDontShow.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		btnDontShow.setText(Msg.getString("ActivationWelcomePage.DontShowLabel")); //$NON-NLS-1$
		// The box is checked exactly when check-on-startup is off, so its selection is the inverse
		// of the flag.
		btnDontShow.setSelection(!ActivationEnvironment.get().isCheckOnStartup());
		btnDontShow.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Writing the inverse back keeps the flag and the box in step, and updateButtons
				// then refreshes the container's navigation buttons after the change.
				ActivationEnvironment.get().setCheckOnStartup(!btnDontShow.getSelection());
				getWizard().getContainer().updateButtons();
			}

		});

		Label lblHelp = new Label(container, SWT.LEFT | SWT.WRAP);
		GridData gd_lblHelp = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		// The indent separates the help hint from the check box above it.
		gd_lblHelp.verticalIndent = 10;
		gd_lblHelp.widthHint = 400;
		lblHelp.setLayoutData(gd_lblHelp);
		lblHelp.setText(Msg.getString("ActivationWelcomePage.HelpMenuLabel")); //$NON-NLS-1$
	}

}
