/*
 * Viewer that edits one argument of a declaration block: the id of a timestamp device, chosen from
 * a drop-down that also allows no choice. The argument name comes in through initMemberVariables.
 * basicUpdateView uses that name to read the current id, and basicUpdateModel uses it to declare
 * the new one. The device list is fetched once and cached.
 */
package de.obvara.security.service.timestamp.ui;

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

/**
 * - choice of available timestamp services ( empty is allowed ) -
 * 
 * 
 */
public class TimestampViewer extends CommonArgumentDeclarationViewer {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Created in createControl; both update methods assume it already exists.
	 */
	private ObjectDropDownSelector<IDevice> cDevices;

	private List<IDevice> devices;

	/**
	 * Set from the first constructor argument by initMemberVariables.
	 */
	private String argName;

	public TimestampViewer(Composite composite, int style, String argName) {
		super(composite, style, argName);
	}

	@Override
	protected void basicUpdateModel(IDeclarationBlock declarationBlock)
			throws DeclarationException {
		super.basicUpdateModel(declarationBlock);
		IDevice device = cDevices.getValue();
		// An empty selection is declared as UNDEFINED, so the argument is still declared when no
		// device is chosen.
		declare(declarationBlock, getArgName(),
				device == null ? UNDEFINED : device.getId());
	}

	@Override
	protected void basicUpdateView(IArgs args) {
		super.basicUpdateView(args);
		// The choices are set before the value so that the current device can be matched. A
		// missing argument leaves device null and the selector empty.
		cDevices.setValues((getTimeStampServices()));
		String timestampDeviceId = ArgTools.getString(args, getArgName(), null);
		IDevice device = null;
		if (timestampDeviceId != null) {
			device = TimestampTools.lookupDevice(timestampDeviceId);
		}
		cDevices.setValue(device);
		updateEnablement();
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout ly = new GridLayout(2, false);
		SWTTools.configureLayout(ly, false);
		composite.setLayout(ly);

		Label label = new Label(composite, SWT.WRAP);
		label.setText(Msg.getString("TimestampViewer.LabelServiceName")); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));

		cDevices = new ObjectDropDownSelector<IDevice>(composite);
		// Nullable, so having no timestamp service is a valid choice.
		cDevices.setNullable(true);
		cDevices.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));

		return composite;
	}

	public String getArgName() {
		return argName;
	}

	protected List<IDevice> getTimeStampServices() {
		if (devices == null) {
			devices = TimestampTools.getDevices();
		}
		return devices;
	}

	@Override
	protected void initMemberVariables(Object... args) {
		argName = (String) args[0];
	}

}
