package com.rentatix.security.device.common.signing;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Base of the wizard pages asking for the connection to a remote signing service; subclasses
 * build the service specific controls in {@link #createSpecificPageContentControl(Composite)}.
 */
public abstract class ConnectionPage extends AbstractSecurityWizardPage<CommonStageSignerWizard> {

	protected ConnectionPage(String pageName) {
		super(pageName);
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		// With no margins, this composite adds no inset to the page body.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		// It fills the page; the subclass controls go into its single column.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createSpecificPageContentControl(composite);
		return composite;
	}

	/**
	 * Called once while the body is built; the parent has a one column grid layout.
	 */
	protected abstract void createSpecificPageContentControl(Composite parent);
}
