/*
 * Properties page for a ProcessorCall that embeds a GearsDigestSignerCallPageViewer so the user
 * can pick a Gears signer preset. It offers itself only for calls whose processor factory id
 * equals the GearsDigestSignerFactory class name. basicUpdateView hands the current call to the
 * viewer. pageCommit reads the viewer's value, which writes the selected preset into the call's
 * factory arguments, and only then lets the superclass commit.
 */
package de.obvara.security.device.gears.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.security.device.gears.processor.GearsDigestSignerFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class GearsDigestSignerCallPage extends
		CommonPropertiesPage<ProcessorCall> {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private GearsDigestSignerCallPageViewer argsViewer;

	public GearsDigestSignerCallPage() {
		super(Msg.getString("GearsPresetsBasicPropertiesPage.label")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		// argsViewer exists only after createControl, so the view can be updated only once the
		// control has been built.
		argsViewer.setValue((ProcessorCall) getObject());
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(composite);
		final GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		argsViewer = new GearsDigestSignerCallPageViewer(composite, SWT.NONE);
		GridData viewerGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		argsViewer.getControl().setLayoutData(viewerGridData);
	}

	@Override
	protected boolean pageCommit() {
		// Called for its side effect: the viewer's getValue runs updateModel, which stores the
		// selected preset as the call's device argument. The returned call itself is not needed
		// here.
		argsViewer.getValue();
		return super.pageCommit();
	}

	@Override
	public boolean supports(ISettingsContext context) {
		if (!super.supports(context)) {
			return false;
		}
		// The cast relies on the superclass check having accepted a context whose object is a
		// ProcessorCall.
		ProcessorCall call = (ProcessorCall) context.getObject();
		try {
			// The page matches only when the stored factory id is exactly this class name. An
			// ObjectCreationException from reading the id counts as unsupported rather than being
			// passed on.
			return GearsDigestSignerFactory.class.getName().equals(
					call.getProcessorFactoryId());
		} catch (ObjectCreationException e) {
			return false;
		}
	}

}
