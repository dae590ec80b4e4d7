/*
 * Wizard page that offers the activation protocol as a single radio button for the online option.
 * Each selection change commits at once, storing the chosen protocol on the wizard, and then
 * refreshes the container's buttons. The page counts as complete only while the online option is
 * selected.
 */
package com.rentatix.application.activation.ui;

import com.rentatix.application.activation.ActivationProcessor;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ActivationProtocolSelectionPage extends CommonWizardPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The only option; its selection state drives both isPageComplete and pageCommit.
	 */
	private Button protocolOnline;

	/**
	 * Listener on controls, notifies the wizard if something changed
	 */
	private SelectionAdapter listenSelectionChange = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Commits on every selection event, so the wizard's protocol is updated before
			// updateButtons re-evaluates the pages.
			ActivationProtocolSelectionPage.this.pageCommit();
			ActivationProtocolSelectionPage.this.getWizard().getContainer()
					.updateButtons();
		}
	};

	/**
	 * 
	 * @param pageName
	 */
	public ActivationProtocolSelectionPage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("ActivationProtocolSelectionPage.Title")); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@SuppressWarnings("nls")
	@Override
	public void createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		setControl(main);

		GridLayout mainLayout = new GridLayout(1, false);
		main.setLayout(mainLayout);

		// The radio button starts unselected, so the page stays incomplete until the user picks
		// it.
		protocolOnline = new Button(main, SWT.RADIO);
		protocolOnline.addSelectionListener(listenSelectionChange);
		GridData protocolOnlineData = new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1);
		protocolOnlineData.widthHint = 400;
		protocolOnline.setLayoutData(protocolOnlineData);
		protocolOnline.setText(Msg
				.getString("ActivationProtocolSelectionPage.ProtocolOnlineLabel")); //$NON-NLS-1$

		Label onlineDescription = new Label(main, SWT.WRAP);
		GridData onlineDescriptionData = new GridData(SWT.FILL, SWT.FILL, true,
				false);
		// The 20-pixel indent sets the description under the radio button's label.
		onlineDescriptionData.horizontalIndent = 20;
		onlineDescriptionData.widthHint = 400;
		onlineDescription.setLayoutData(onlineDescriptionData);
		onlineDescription
				.setText(Msg
						.getString("ActivationProtocolSelectionPage.ProtocolOnlineDescription")); //$NON-NLS-1$
	}

	@Override
	public ActivationWizard getWizard() {
		return (ActivationWizard) super.getWizard();
	}

	/**
	 * @see com.rentatix.claptz.common.wizard.swt.CommonWizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		// The online option must be selected before the base class's completeness is consulted.
		if (protocolOnline.getSelection()) {
			return super.isPageComplete();
		} else {
			return false;
		}
	}

	/**
	 * @see com.rentatix.claptz.common.wizard.swt.CommonWizardPage#pageCommit()
	 */
	@Override
	protected boolean pageCommit() {
		// When the option is not selected, null is committed, clearing any protocol set earlier.
		String activationProtocol = null;
		if (protocolOnline.getSelection()) {
			activationProtocol = ActivationProcessor.VALUE_PROTOCOL_ONLINE;
		} 
		getWizard().setActivationProtocol(activationProtocol);
		return super.pageCommit();
	}
}
