/*
 * Shows a ValidateService's declaration block in a single ValidateCallViewer that fills the page.
 * basicUpdateView pushes the service's block into the viewer, and pageCommit reads the viewer's
 * value, discarding the result, before delegating to the superclass commit.
 */
package de.obvara.security.service.validate.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.service.validate.ValidateService;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ValidateServicePage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ValidateCallViewer validateCallViewer;

	public ValidateServicePage() {
		super(Msg.getString("ValidateServicePage.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		// Without a service object the viewer keeps whatever it showed before.
		ValidateService service = myObject();
		if (service == null) {
			return;
		}
		validateCallViewer.setValue(service.getDeclarationBlock());
	}

	@Override
	public void createControl(Composite parent) {
		Composite pControl = new Composite(parent, SWT.NONE);
		setControl(pControl);
		{
			GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
			pControl.setLayoutData(layoutData);
		}
		{
			GridLayout fLayout = new GridLayout(1, false);
			SWTTools.configureLayout(fLayout, false);
			pControl.setLayout(fLayout);
		}

		{
			validateCallViewer = new ValidateCallViewer(pControl, SWT.NONE);
			GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
			validateCallViewer.getControl().setLayoutData(layoutData);
		}
	}

	protected ValidateService myObject() {
		return (ValidateService) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// Both branches end in the superclass commit; the viewer is read only when a service is
		// present.
		if (myObject() == null) {
			return super.pageCommit();
		}
		validateCallViewer.getValue();
		return super.pageCommit();
	}

}
