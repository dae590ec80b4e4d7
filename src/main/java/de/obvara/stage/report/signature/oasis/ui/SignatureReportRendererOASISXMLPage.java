/*
 * Property page for a ProcessorCall that embeds the report-renderer control to edit the call's
 * arguments. basicUpdateView wraps the call's args container in an InstanceSpec and gives it to
 * the control. pageCommit reads the control's value before the superclass commit runs. supports
 * offers the page only for calls whose processor factory id equals
 * SignatureReportRendererOASISXMLFactory.ID.
 */
package de.obvara.stage.report.signature.oasis.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.stage.report.signature.oasis.SignatureReportRendererOASISXMLFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SignatureReportRendererOASISXMLPage extends
		CommonPropertiesPage<ProcessorCall> {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	private SignatureReportRendererOASISXMLControl cReportRenderer;

	public SignatureReportRendererOASISXMLPage() {
		super(Msg.getString("SignatureReportRendererOASISXMLPage.Title",
				new Object[] {}));
	}

	/**
	 * This relies on createControl having already created cReportRenderer.
	 */
	protected void basicUpdateView() {
		InstanceSpec spec = InstanceSpec.createFromArgs(Object.class,
				getObject().getArgsContainer());
		cReportRenderer.setValue(spec);
	}

	public void createControl(Composite parent) {
		Composite container;
		GridData layoutData;
		GridLayout layout;

		container = new Composite(parent, SWT.NONE);
		layoutData = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(layoutData);
		// Registers the container as the page's top-level control; the embedded editor is added to
		// it afterwards.
		setControl(container);
		layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		container.setLayout(layout);

		cReportRenderer = new SignatureReportRendererOASISXMLControl(container,
				SWT.NONE);
		layoutData = new GridData(GridData.FILL_BOTH);
		cReportRenderer.getControl().setLayoutData(layoutData);
	}

	@Override
	protected boolean pageCommit() {
		// The returned value is discarded, so only the control's side of getValue matters before
		// the superclass commit.
		cReportRenderer.getValue();
		return super.pageCommit();
	}

	@Override
	public boolean supports(ISettingsContext settingsContext) {
		if (!super.supports(settingsContext)) {
			return false;
		}
		ProcessorCall object = (ProcessorCall) settingsContext.getObject();
		try {
			return SignatureReportRendererOASISXMLFactory.ID
					.equals(object.getProcessorFactoryId());
		} catch (ObjectCreationException e) {
			return false;
		}
	}
}
