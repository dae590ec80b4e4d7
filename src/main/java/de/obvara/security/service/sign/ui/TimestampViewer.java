/*
 * Argument viewer with one nullable drop-down of timestamp devices, bound to the
 * timestampServiceName argument. basicUpdateView fills the drop-down from the cached device list
 * and selects the device whose id is in the args. basicUpdateModel declares the selected device's
 * id back, or UNDEFINED when no device is chosen.
 */
package de.obvara.security.service.sign.ui;

import com.rentatix.application.wizard.CommonArgumentDeclarationViewer;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.swt.viewer.common.ObjectDropDownSelector;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class TimestampViewer extends CommonArgumentDeclarationViewer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Cached on the first call of getTimeStampServices and reused for later view updates.
	 */
	private List<IDevice> devices;

	private ObjectDropDownSelector<IDevice> cDevices;

	public TimestampViewer(Composite parent, int style) {
		super(parent, style, true);
	}

	@Override
	protected void basicUpdateModel(IDeclarationBlock declarationBlock)
			throws DeclarationException {
		super.basicUpdateModel(declarationBlock);
		IDevice device = cDevices.getValue();
		// When no device is selected, UNDEFINED is declared rather than a null id.
		declare(declarationBlock, "timestampServiceName", device == null ? UNDEFINED
				: device.getId());
	}

	@Override
	protected void basicUpdateView(IArgs values) {
		super.basicUpdateView(values);
		// The list is set before the value so the looked-up device can be matched among its
		// entries.
		cDevices.setValues(getTimeStampServices());
		String id = ArgTools.getString(values, "timestampServiceName", null);
		IDevice device = null;
		// A missing argument leaves the device null, which the nullable drop-down shows as no
		// selection.
		if (id != null) {
			device = TimestampTools.lookupDevice(id);
		}
		cDevices.setValue(device);
		updateEnablement();
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite frame = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		frame.setLayout(layout);

		Label lTitle = new Label(frame, SWT.WRAP);
		lTitle.setText(Msg.getString("TimestampViewer.LabelServiceName"));
		lTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		cDevices = new ObjectDropDownSelector<IDevice>(frame);
		// Allows the empty choice that basicUpdateModel maps to UNDEFINED.
		cDevices.setNullable(true);
		cDevices.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		return frame;
	}

	protected List<IDevice> getTimeStampServices() {
		if (devices == null) {
			devices = TimestampTools.getDevices();
		}
		return devices;
	}

}
