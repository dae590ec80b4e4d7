/*
 * Property page that edits the device provider id of a RemoteDeviceService through one labelled
 * text field. createControl builds the field, basicUpdateView copies the service's id into it, and
 * basicUpdateModel writes the field's text back. pageCommit runs that model update before the
 * superclass commit. Both update methods leave the field alone when the page has no object.
 */
package de.obvara.security.service.device.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.service.device.RemoteDeviceService;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RemoteDeviceServicePage extends CommonPropertiesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cDeviceProvider;

	public RemoteDeviceServicePage() {
		super(Msg.getString("RemoteDeviceServicePage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		if (myObject() == null) {
			return result;
		}
		// cDeviceProvider is created in createControl, so this must run after the control exists,
		// or it throws NullPointerException.
		myObject().setDeviceProviderId(cDeviceProvider.stringValue());
		return result;
	}

	@Override
	protected void basicUpdateView() {
		RemoteDeviceService service = myObject();
		if (service == null) {
			return;
		}
		cDeviceProvider.setValue(service.getDeviceProviderId());
	}

	@Override
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		setControl(panel);
		// Two columns: the label goes in the first, and the text field, which takes the extra
		// horizontal space, goes in the second.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		panel.setLayout(layout);

		Label label = new Label(panel, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(Msg.getString("RemoteDeviceServicePage.deviceProvider.label")); //$NON-NLS-1$

		cDeviceProvider = new TextViewer(panel, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cDeviceProvider.getControl().setLayoutData(data);
	}
	
	/**
	 * Casts the page's object: an object of another type gives ClassCastException, while null
	 * passes through and both update methods check for it.
	 */
	protected RemoteDeviceService myObject() {
		return (RemoteDeviceService) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// Copies the field into the service first so the commit sees the edited id; the validation
		// result is not used here.
		basicUpdateModel();
		return super.pageCommit();
	}
}
