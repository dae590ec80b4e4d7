/*
 * Shows the summary text of the activation protocol wizard in a wrapping link, where clicking a
 * link runs a registered action or hands the target to the operating system. The text is fetched
 * from the owning wizard each time the page is shown, so createControl must have run before
 * pageVisible.
 */
package com.rentatix.application.activation.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.action.ActionRegistry;
import de.obvara.tools.action.IAction;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class ActivationSummaryPage extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Set in createControl and filled in pageVisible, so it is null until the control exists.
	 */
	private Link label;

	/**
	 * Create the page.
	 */
	public ActivationSummaryPage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("ActivationSummaryPage.Title")); //$NON-NLS-1$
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
		container.setLayout(new GridLayout(2, false));

		label = new Link(container, SWT.WRAP);
		label.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// a link target is either a registered action or an external location
				String string = e.text;
				// The clicked link's target is first tried as an action id, and Program.launch is
				// used only when no action is registered under it.
				IAction action = ActionRegistry.get().lookupAction(string);
				if (action == null) {
					Program.launch(string);
				} else {
					// The action runs with a null first argument and empty args, and a
					// FunctorException is dropped so a failed action leaves the page as it was.
					IFunctorCall functorCall = new FunctorCall(null, Args.create());
					try {
						action.perform(functorCall);
					} catch (FunctorException fe) {
						// ignore
					}
				}
			}
		});
		GridData gd_label = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// The width hint bounds the preferred width, so the wrapping link breaks its lines instead
		// of widening the dialog.
		gd_label.widthHint = 400;
		label.setLayoutData(gd_label);
		label.setText(""); //$NON-NLS-1$
	}

	@Override
	public ActivationProtocolWizard getWizard() {
		// The cast holds only while this page is added to an ActivationProtocolWizard, and any
		// other owner throws a ClassCastException.
		return (ActivationProtocolWizard) super.getWizard();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// The text is read again on every show, so it reflects the protocol wizard's latest state.
		String text = getWizard().getSummaryPageText();
		label.setText(text);
	}

}
