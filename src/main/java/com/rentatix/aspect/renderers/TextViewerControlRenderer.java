/*
 * Offers an encoding chooser for whichever trusted text viewer processor is active, regardless of
 * the content it is given. A Watchdog started in the constructor reports processor activation and
 * deactivation and calls setViewer, which stores the viewer and refreshes the widgets through
 * initControls. The component is a StackLayout that shows a message when no trusted text viewer is
 * active, and a checkbox plus encoding combo otherwise. Choosing an encoding writes it to the
 * viewer and then reads it back into the combo.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.model.IProcessor;
import de.obvara.stage.trusted.text.app.TrustedTextViewer;
import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringEncodingTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TextViewerControlRenderer extends AspectRenderer {
	public class EncodingSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Square brackets are stripped from the chosen item, so an entry such as "[UTF-8]"
			// reaches the viewer as "UTF-8".
			String text = ((Combo) e.widget).getText();
			text = text.replaceAll("[\\[\\]]", "");
			getViewer().setEncoding(text);
			// Reading back through initControls makes the combo show the encoding the viewer holds
			// after the change.
			initControls();
		}
	}

	/**
	 * Narrows watched processors to TrustedTextViewer instances; activation hands the processor to
	 * setViewer and deactivation clears it.
	 */
	private class Watchdog extends ProcessorWatchdog {
		public Watchdog(IOutlet outlet) {
			super(outlet);
		}

		@Override
		protected void processorActivated(IProcessor processor) {
			setViewer((TrustedTextViewer) processor);
		}

		@Override
		protected void processorDeactivated(IProcessor processor) {
			setViewer(null);
		}

		@Override
		protected boolean supports(IProcessor processor) {
			return processor instanceof TrustedTextViewer;
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite control;

	private Composite messageComposite;

	private Composite controlComposite;

	private Combo encodingCombo;

	private TrustedTextViewer viewer;

	private Watchdog watchdog;

	private Button trustedEncodings;

	/**
	 * The watchdog starts at construction, so setViewer may run before createComponent;
	 * initControls then returns early, and the stored viewer is picked up when createComponent
	 * calls initControls.
	 */
	public TextViewerControlRenderer() {
		IOutlet outlet = Outlet.get();
		this.watchdog = new Watchdog(outlet);
		watchdog.setLabel("text viewer control renderer watch processors");
		watchdog.start();
	}

	@Override
	public void createComponent(IComponent component) {
		this.control = new Composite((Composite) component.getImpl(), SWT.NONE);
		GridData controlLayoutData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		control.setLayoutData(controlLayoutData);
		// StackLayout shows one child at a time; initControls chooses messageComposite or
		// controlComposite as the top control.
		control.setLayout(new StackLayout());

		this.messageComposite = new Composite(control, SWT.NONE);
		GridLayout messageLayout = new GridLayout(2, false);
		SWTTools.configureLayout(messageLayout, false);
		messageComposite.setLayout(messageLayout);
		Label messageLabel = new Label(messageComposite, SWT.NONE);
		messageLabel.setText(Msg
				.getString("TextViewerControlRenderer.NotATrustedTextViewer")); //$NON-NLS-1$

		this.controlComposite = new Composite(control, SWT.NONE);
		GridLayout controlLayout = new GridLayout(2, false);
		SWTTools.configureLayout(controlLayout, false);
		controlComposite.setLayout(controlLayout);
		trustedEncodings = new Button(controlComposite, SWT.CHECK);
		GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, true, false,
				2, 1);
		trustedEncodings.setLayoutData(layoutData);
		// Starts checked, so the combo first lists only the charsets StringEncodingTools returns
		// for true.
		trustedEncodings.setSelection(true);
		trustedEncodings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggling replaces the whole item list, then initControls puts the viewer's
				// current encoding back as the combo text.
				encodingCombo.setItems(StringEncodingTools
						.charsets(trustedEncodings.getSelection()));
				initControls();
			}
		});
		trustedEncodings.setText(Msg
				.getString("TextViewerControlRenderer.TrustedEncodingsOnly")); //$NON-NLS-1$

		Label encodingLabel = new Label(controlComposite, SWT.NONE);
		encodingLabel.setText(Msg
				.getString("TextViewerControlRenderer.Encoding")); //$NON-NLS-1$
		this.encodingCombo = new Combo(controlComposite, SWT.DROP_DOWN
				| SWT.READ_ONLY);
		encodingCombo.setItems(StringEncodingTools
				.charsets(trustedEncodings.getSelection()));
		encodingCombo.setVisibleItemCount(8);
		encodingCombo.addSelectionListener(new EncodingSelectionListener());

		// Runs before setComponent so the right page is already on top when the component is first
		// shown.
		initControls();

		SWTComponent result = new SWTComponent(control);
		setComponent(result);
	}

	public TrustedTextViewer getViewer() {
		return viewer;
	}

	/**
	 * Show the encoding controls when a trusted text viewer is active,
	 * otherwise the message.
	 */
	protected void initControls() {
		// Does nothing until createComponent has built the widgets, or after they are disposed.
		if ((control == null) || control.isDisposed()) {
			return;
		}
		if (viewer == null) {
			((StackLayout) control.getLayout()).topControl = messageComposite;
		} else {
			((StackLayout) control.getLayout()).topControl = controlComposite;
			encodingCombo.setText(viewer.getEncoding());
		}
		control.layout();
	}

	@Override
	public void setContent(Object content) {
		// Content is ignored; the viewer shown comes only from the watchdog.
		;
	}

	public void setViewer(TrustedTextViewer viewer) {
		this.viewer = viewer;
		initControls();
	}

}
