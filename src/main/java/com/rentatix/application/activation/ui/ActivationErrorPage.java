/*
 * Wizard page that shows the current activation error in an SWT Link, so hyperlinks inside the
 * error text can trigger registered actions. The text is fetched from the owning wizard's
 * getErrorPageText each time the page becomes visible. This relies on createControl having already
 * built the label.
 */
package com.rentatix.application.activation.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.action.ActionRegistry;
import de.obvara.tools.action.IAction;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class ActivationErrorPage extends CommonWizardPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Created in createControl and filled in pageVisible, so pageVisible depends on createControl
	 * having run first.
	 */
	private Link label;

	/**
	 * @param pageName
	 */
	public ActivationErrorPage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("ActivationErrorPage.Title")); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		setControl(main);

		GridLayout mainLayout = new GridLayout(2, false);
		main.setLayout(mainLayout);

		label = new Link(main, SWT.WRAP);
		label.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The clicked anchor's href, or its text when it has no href, is used as an action
				// id. Unknown ids do nothing, and known actions run with an empty argument set.
				String ref = e.text;
				IAction action = ActionRegistry.get().lookupAction(ref);
				if (action != null) {
					IArgs args = Args.create();
					IFunctorCall call = new FunctorCall(null, args);
					try {
						action.perform(call);
					} catch (FunctorException fe) {
						// action failures are ignored
					}
				}
			}
		});
		// The label spans both grid columns and grows in both directions. The 400-pixel width hint
		// gives the wrapping label a width to wrap at.
		GridData labelData = new GridData(SWT.FILL, SWT.FILL, true, true, 2,
				1);
		labelData.widthHint = 400;
		label.setLayoutData(labelData);
		label.setText(""); //$NON-NLS-1$
	}

	@Override
	public ActivationWizard getWizard() {
		return (ActivationWizard) super.getWizard();
	}
	
	/**
	 * @see com.rentatix.claptz.common.wizard.swt.CommonWizardPage#pageVisible()
	 */
	@Override
	protected void pageVisible() {
		super.pageVisible();
		String errorText = getWizard().getErrorPageText();
		// A null error text is shown as an empty label.
		if (errorText == null) {
			errorText = ""; //$NON-NLS-1$
		}
		label.setText(errorText);
	}
}
