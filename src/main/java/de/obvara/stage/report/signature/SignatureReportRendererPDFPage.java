/*
 * Properties page that edits a processor call's PDF renderer settings through a
 * ReportRendererPDFControl. It applies only to calls whose processor factory id is the signature
 * PDF renderer factory. basicUpdateView builds an instance spec from the call's arguments and
 * shows it, and pageCommit reads the control's value before the inherited commit. createControl
 * must run first, since both methods use the control it creates.
 */
package de.obvara.stage.report.signature;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.report.renderer.ui.ReportRendererPDFControl;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SignatureReportRendererPDFPage extends
		CommonPropertiesPage<ProcessorCall> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until createControl has run.
	 */
	private ReportRendererPDFControl cReportRenderer;

	public SignatureReportRendererPDFPage() {
		super(Msg.getString("SignatureReportRendererPDFPage.Title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		InstanceSpec spec = InstanceSpec.createFromArgs(Object.class,
				getObject().getArgsContainer());
		cReportRenderer.setValue(spec);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Fills and grows in both directions so the renderer control can use the page's full area.
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Registers the container as the page control before its contents are built.
		setControl(container);
		GridLayout containerLayout = new GridLayout(1, false);
		SWTTools.configureLayout(containerLayout, false);
		container.setLayout(containerLayout);
		cReportRenderer = new ReportRendererPDFControl(container, SWT.NONE);
		GridData gd_rendererControl = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		cReportRenderer.getControl().setLayoutData(gd_rendererControl);
	}

	@Override
	protected boolean pageCommit() {
		cReportRenderer.getValue();
		return super.pageCommit();
	}

	@Override
	public boolean supports(ISettingsContext object) {
		// Only checks the factory id once the inherited test has accepted the context.
		if (!super.supports(object)) {
			return false;
		}
		// The cast follows the page's ProcessorCall type parameter.
		ProcessorCall spec = (ProcessorCall) object.getObject();
		try {
			String id = spec.getProcessorFactoryId();
			return SignatureReportRendererPDFFactory.ID.equals(id);
		} catch (ObjectCreationException ex) {
			return false;
		}
	}
}
