/*
 * Offers controls for a black-and-white filter on whichever AbstractImageViewer processor is
 * active. A Watchdog started in the constructor reports when such processors are activated and
 * deactivated, and setViewer stores the viewer and calls initControls. initControls switches a
 * StackLayout between a message panel when there is no viewer and the filter controls when there
 * is one. It copies the viewer's apply flag and threshold into the check box and the scale. Widget
 * edits go straight to the viewer and then re-sync the controls, and dispose stops the watchdog.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.processor.document.image.common.AbstractImageViewer;

import de.obvara.app.activity.common.IComponent;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

public class ImageViewerControlRenderer extends AspectRenderer {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private AbstractImageViewer viewer;

	private Composite control;

	private Composite controlComposite;

	private Composite messageComposite;

	private Scale bwFilterThresholdScale;

	private Button bwFilterApplyButton;
	
	private Watchdog watchdog;

	/**
	 * supports admits only AbstractImageViewer instances, so the cast in processorActivated holds.
	 */
	private class Watchdog extends ProcessorWatchdog {

		public Watchdog(IOutlet outlet) {
			super(outlet);
		}

		@Override
		protected void processorActivated(IProcessor processor) {
			setViewer((AbstractImageViewer) processor);
		}

		@Override
		protected void processorDeactivated(IProcessor processor) {
			// Clearing the viewer switches the display back to the message panel.
			setViewer(null);
		}

		@Override
		protected boolean supports(IProcessor processor) {
			return (processor instanceof AbstractImageViewer);
		}

	}

	public ImageViewerControlRenderer() {
		// The watchdog runs from construction, before any widgets exist. initControls returns
		// early until createComponent has built control.
		IOutlet outlet = Outlet.get();
		watchdog = new Watchdog(outlet);
		watchdog.setLabel("image viewer control renderer watch processors");
		watchdog.start();
	}
	
	public void createComponent(IComponent parent) {
		Composite parentComposite = (Composite) parent.getImpl();

		control = new Composite(parentComposite, SWT.NONE);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));
		control.setLayout(new StackLayout());
		
		messageComposite = new Composite(control, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		messageComposite.setLayout(layout);
		new Label(messageComposite, SWT.NONE)
				.setText(Msg.getString("ImageViewerControlRenderer.NotATrustedImageViewer"));
		
		controlComposite = new Composite(control, SWT.NONE);
		GridLayout controlLayout = new GridLayout(2, false);
		SWTTools.configureLayout(controlLayout, false);
		controlComposite.setLayout(controlLayout);
		
		{
			bwFilterApplyButton = new Button(controlComposite, SWT.CHECK);
			// The check box spans both grid columns, and the threshold label and scale share the
			// next row.
			bwFilterApplyButton.setLayoutData(new GridData(SWT.NONE,
					SWT.NONE, false, false, 2, 1));
			bwFilterApplyButton
					.setText(Msg.getString("ImageViewerControlRenderer.BWFilterApply"));
			bwFilterApplyButton
					.addSelectionListener(new BWFilterApplySelectionListener());
		}
		new Label(controlComposite, SWT.NONE)
				.setText(Msg
						.getString("ImageViewerControlRenderer.BWFilterThreshold"));

		{
			bwFilterThresholdScale = new Scale(controlComposite, SWT.HORIZONTAL);
			bwFilterThresholdScale.setMinimum(0);
			// The threshold range is 0 to 255 inclusive.
			bwFilterThresholdScale.setMaximum(255);
			bwFilterThresholdScale
					.addSelectionListener(new BWFilterThresholdSelectionListener());
		}
		// Syncs the widgets with any viewer the watchdog reported before the widgets existed.
		initControls();
		setComponent(new SWTComponent(control));
	}

	/**
	 * Disposes the widgets and stops the watchdog started in the constructor.
	 */
	public void dispose() {
		// The null checks make repeated calls harmless.
		if (watchdog != null) {
			watchdog.stop();
			watchdog = null;
		}
		if (control != null) {
			control.dispose();
			control = null;
		}
	}

	public AbstractImageViewer getViewer() {
		return viewer;
	}
	
	protected void initControls() {
		// The method can be reached through the watchdog at any time, and without live widgets
		// there is nothing to sync.
		if (control == null || control.isDisposed()) {
			return;
		}
		if(viewer == null) {
			((StackLayout) control.getLayout()).topControl = messageComposite;
		} else {
			((StackLayout) control.getLayout()).topControl = controlComposite;
			boolean bwFilterApply = viewer.isBWFilterApply();
			bwFilterApplyButton.setSelection(bwFilterApply);		
			// The scale is enabled only while the filter is applied.
			bwFilterThresholdScale.setEnabled(bwFilterApply);
			bwFilterThresholdScale.setSelection(viewer.getBWFilterThreshold());	
		}
		control.layout();
	}
	
	/**
	 * The content is ignored, because the viewer comes from the watchdog.
	 */
	public void setContent(Object content) {
		// empty
	}

	public void setViewer(AbstractImageViewer viewer) {
		this.viewer = viewer;
		initControls();
	}

	public class BWFilterApplySelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			// Writes the check state to the viewer, then re-syncs so the scale's enabled state
			// follows it.
			getViewer().setBWFilterApply(
					((Button) e.widget).getSelection());
			initControls();
		}
	}

	public class BWFilterThresholdSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			// Sends the scale value, 0 to 255, to the viewer as the threshold, then re-syncs from
			// what the viewer reports.
			getViewer().setBWFilterThreshold(
					((Scale) e.widget).getSelection());
			initControls();
		}
	}

}
