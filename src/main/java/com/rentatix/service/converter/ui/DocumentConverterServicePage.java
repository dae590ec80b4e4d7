/*
 * Shows a property page for a service container whose wrapped service is a
 * DocumentConverterService. The page stacks a target-type viewer above a converter viewer in one
 * column. basicUpdateView loads both viewers from the same declaration block of the service.
 * pageCommit calls getValue on each viewer before the superclass commit. supports accepts a
 * context only when the superclass accepts it and the contained service is both a ServiceWrapper
 * and a DocumentConverterService.
 */
package com.rentatix.service.converter.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.service.converter.DocumentConverterService;

import de.obvara.service.api.IService;
import de.obvara.service.common.ServiceWrapper;
import de.obvara.service.container.ServiceContainerService;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DocumentConverterServicePage extends
		CommonPropertiesPage<ServiceContainerService> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until createControl has run.
	 */
	private TargetDocumentTypeViewer targetTypeViewer;
	private DocumentConverterViewer documentConverterViewer;

	public DocumentConverterServicePage() {
		super(Msg.getString("DocumentConverterServicePage.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();

		// Updates that arrive before the controls are built skip the viewers.
		if (targetTypeViewer != null) {
			// Both viewers get the same block and edit different names in it: this one
			// "targetType", the converter viewer "_processor".
			targetTypeViewer.setValue(myService().getDeclarationBlock());
		}
		if (documentConverterViewer != null) {
			documentConverterViewer.setValue(myService().getDeclarationBlock());
		}
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// A single column, so the viewers are stacked in the order they are created below.
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		createTargetDocumentTypeViewer(composite);
		createDocumentConverterViewer(composite);
	}

	protected DocumentConverterViewer createDocumentConverterViewer(
			Composite composite) {
		documentConverterViewer = new DocumentConverterViewer(composite,
				SWT.NONE);
		// Fills the width but takes no extra height, leaving spare vertical space unused.
		GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
		documentConverterViewer.getControl().setLayoutData(layoutData);
		return documentConverterViewer;
	}

	protected TargetDocumentTypeViewer createTargetDocumentTypeViewer(
			Composite composite) {
		targetTypeViewer = new TargetDocumentTypeViewer(composite, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
		targetTypeViewer.getControl().setLayoutData(layoutData);
		return targetTypeViewer;
	}

	/**
	 * Casts without checks; it relies on supports having accepted the container and its
	 * ServiceWrapper service.
	 */
	protected ServiceWrapper myService() {
		return (ServiceWrapper) ((ServiceContainerService) getObject())
				.getService();
	}

	@Override
	protected boolean pageCommit() {
		if (targetTypeViewer != null) {
			// The returned values are discarded; each call is made only for its effect on the
			// viewer before the superclass commits.
			targetTypeViewer.getValue();
		}
		if (documentConverterViewer != null) {
			documentConverterViewer.getValue();
		}
		return super.pageCommit();
	}

	@Override
	public boolean supports(ISettingsContext context) {
		// The superclass test runs first, so the casts below only run for contexts it already
		// accepts.
		if (!super.supports(context)) {
			return false;
		}
		IService service = ((ServiceContainerService) context.getObject())
				.getService();
		if (service instanceof ServiceWrapper) {
			return supports((ServiceWrapper) service);
		} else {
			return false;
		}
	}

	protected boolean supports(ServiceWrapper service) {
		// The wrapped service must be both a ServiceWrapper and a DocumentConverterService.
		return service instanceof DocumentConverterService;
	}
}
