/*
 * Shows a wizard page that picks the timestamp device for a signature, or none. createControlBody
 * first lets timestamp providers that have no device create one, then fills a read-only combo with
 * a "none" entry followed by one entry per device, and preselects the device named in the args.
 * pageCommit turns the combo index back into a device id and stores it in the args. The devices
 * field ties the two methods together, so pageCommit relies on createControlBody having filled the
 * combo and the list in the same order.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Chooses the timestamp device for a signature timestamp (arg <code>timestampDevice</code>, the
 * device id), or none.
 */
public class TimestampSelectionPage extends AbstractSecurityWizardPage {

	/**
	 * Arg key that is read when the page is built and written on commit; the stored value is the
	 * device id string, or null for no timestamp.
	 */
	public static final String ARG_TIMESTAMPDEVICE = "timestampDevice"; //$NON-NLS-1$

	/**
	 * Entry 0 is the "none" entry, and entry i+1 shows devices.get(i).
	 */
	private Combo combo;

	private List<IDevice> devices;

	public TimestampSelectionPage() {
		super(TimestampSelectionPage.class.getName());
		setTitle(PACKAGE.Messages.getString("TimestampSelectionPage.Title")); //$NON-NLS-1$
		setDescription(PACKAGE.Messages.getString("TimestampSelectionPage.Description")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite composite = createGridLayoutComposite(parent, 2, false);
		new Label(composite, SWT.NONE).setText(PACKAGE.Messages.getString("TimestampSelectionPage.LabelDevice")); //$NON-NLS-1$
		// Read-only, so the user can only pick listed entries, and the selection index stays a
		// valid offset into devices.
		combo = new Combo(composite, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// a timestamp provider with no device yet (AIS timestamping) offers its device
		for (IDeviceProvider<?> provider : TimestampTools.getDeviceProviders()) {
			// A provider whose listDevices(null) yields nothing has no device yet; only providers
			// that are also factories can be asked to create one. A failed creation is logged and
			// the page is built anyway.
			if (!provider.listDevices(null).hasNext() && provider instanceof IFactory) {
				try {
					((IFactory<?>) provider).createInstance(Args.createNamed("id", provider.getId())); //$NON-NLS-1$
				} catch (ObjectCreationException e) {
					PACKAGE.Log.warn(e.getMessage(), e);
				}
			}
		}
		// Fetched after the provider loop, so devices created there are listed too.
		devices = TimestampTools.getDevices();
		combo.add(PACKAGE.Messages.getString("TimestampSelectionPage.None")); //$NON-NLS-1$
		Object current = getArgs().get(ARG_TIMESTAMPDEVICE);
		int selected = 0;
		for (int i = 0; i < devices.size(); i++) {
			IDevice device = devices.get(i);
			combo.add(device instanceof IPresentationSupport && ((IPresentationSupport) device).getLabel() != null
					? ((IPresentationSupport) device).getLabel() : device.getId());
			// Matches the same object or a value whose string form equals the device id; e.g. a
			// current value "tsa1" that matches devices.get(1) selects entry 2. If several devices
			// match, the last one wins; if none matches, "none" stays selected.
			if (current != null && (current == device || String.valueOf(current).equals(device.getId()))) {
				selected = i + 1;
			}
		}
		combo.select(selected);
		return composite;
	}

	@Override
	protected boolean pageCommit() {
		if (combo != null && !combo.isDisposed()) {
			int index = combo.getSelectionIndex();
			// The index is -1 when nothing is selected and 0 for "none"; both clear the arg.
			// Otherwise index 3 stores devices.get(2).getId().
			if (index <= 0) {
				getArgs().put(ARG_TIMESTAMPDEVICE, null);
			} else {
				getArgs().put(ARG_TIMESTAMPDEVICE, devices.get(index - 1).getId());
			}
		}
		return super.pageCommit();
	}
}
