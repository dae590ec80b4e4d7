/*
 * A properties page for a KeystoreSignerPool that exposes the maximum number of threads per device
 * as an integer field with a description below it. basicUpdateView loads the value from the pool,
 * basicUpdateModel writes it back after the base class's update, and pageCommit writes it once
 * more before the base commit.
 */
package de.obvara.security.device.pool.keystore.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.device.pool.keystore.KeystoreSignerPool;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class KeystoreDigestSignerPoolAdvancedPage extends
		CommonPropertiesPage<KeystoreSignerPool> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IntegerViewer cMaxThreadsPerDevice;

	public KeystoreDigestSignerPoolAdvancedPage() {
		super(Msg.getString("KeystoreDigestSignerPoolAdvancedPage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		// The base validation result is returned unchanged, and the integer is written whatever
		// that result is.
		IValidationResult result = super.basicUpdateModel();
		int maxThreads = cMaxThreadsPerDevice.intValue();
		getObject().setMaxThreadsPerDevice(maxThreads);
		return result;
	}

	@Override
	protected void basicUpdateView() {
		cMaxThreadsPerDevice.setValue(getObject().getMaxThreadsPerDevice());
	}

	@Override
	public void createControl(Composite parent) {
		// The first column holds the label and the second holds the input.
		Composite composite = createControlScrolledPanel(parent, 2);
		{
			Label label = new Label(composite, SWT.NONE);
			label.setLayoutData(new GridData(0, 0, false,
					false));
			label
					.setText(Msg
							.getString("KeystoreDigestSignerPoolAdvancedPage.maxThreadsPerDevice.label")); //$NON-NLS-1$
			cMaxThreadsPerDevice = new IntegerViewer(composite, SWT.BORDER);
			GridLayoutTools.applyHorizontalFill(cMaxThreadsPerDevice
					.getControl());
		}
		{
			// An empty label fills the first column, so the wrapping description sits under the
			// input field.
			new Label(composite, SWT.NONE);
			Label label = GridLayoutTools.createWrappingLabel(composite,
					SWT.NONE);
			label
					.setText(Msg
							.getString("KeystoreDigestSignerPoolAdvancedPage.maxThreadsPerDevice.description")); //$NON-NLS-1$
		}
	}

	@Override
	protected boolean pageCommit() {
		// Writes the current field value to the pool before the base commit. The validation result
		// returned here is not used.
		basicUpdateModel();
		return super.pageCommit();
	}
}
