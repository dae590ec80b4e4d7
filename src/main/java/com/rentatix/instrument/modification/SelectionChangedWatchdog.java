/*
 * Lifecycle component that forwards selection changes in PDF viewers to ModificationEnvironment.
 * start() creates a ProcessorWatchdog on the current Outlet. For each PDFViewer processor, that
 * watchdog attaches one shared listener when the viewer starts and removes it when the viewer
 * stops. The listener reacts to "selection" attribute changes from viewers that support selection.
 * It passes the selection, together with the viewer's application window, through
 * Toolkit.invokeNow.
 */
package com.rentatix.instrument.modification;

import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.ui.Toolkit;

import java.util.Set;

@BeanComponent(role = "application.lifecycle")
public class SelectionChangedWatchdog
		implements IStartStop {

	private ProcessorWatchdog watchdog;

	/**
	 * A single listener instance serves every viewer, so the same object is added on start and
	 * removed on stop.
	 */
	private INotificationListener listenerAttributeChange = new INotificationListener() {
		@Override
		public void handleEvent(final Event anEvent) {
			onAttributeChange((AttributeChangedEvent) anEvent);
		}
	};

	@Override
	public boolean isStarted() {
		// False before start() has run, and false once the inner watchdog reports it is stopped.
		return (watchdog != null) && watchdog.isStarted();
	}
	
	protected void onAttributeChange(final AttributeChangedEvent anEvent) {
		// Changes to other attributes, and events from sources that are not viewers, are ignored.
		if ("selection".equals(anEvent.getAttribute()) && (anEvent.getSource() instanceof IViewer)) { //$NON-NLS-1$
			final IViewer viewer = (IViewer) anEvent.getSource();
			if (anEvent.getSource() instanceof ISelectionSupport) {
				// The selection is read when the event fires, before the Runnable runs.
				final ISelection selection = ((ISelectionSupport) anEvent
						.getSource()).getSelection();
				Toolkit.get().invokeNow(new Runnable() {
					@Override
					public void run() {
						// The viewer must also be an IViewPart for this cast; a null window skips
						// the update.
						final IApplicationWindow applicationWindow = ((IViewPart) viewer)
								.getApplicationWindow();
						if (applicationWindow != null) {
							ModificationEnvironment.get().selectionChanged(
									selection, applicationWindow);
						}
					}
				});

			}
		}
	}

	protected void onViewerStarted(final AbstractPDFViewer viewer) {
		viewer
				.addNotificationListener(AttributeChangedEvent.ID,
						listenerAttributeChange);
	}

	protected void onViewerStopped(final AbstractPDFViewer viewer) {
		viewer.removeNotificationListener(AttributeChangedEvent.ID,
				listenerAttributeChange);
	}

	@Override
	public void start() {
		final IOutlet outlet = Outlet.get();
		watchdog = new ProcessorWatchdog(outlet) {

			@Override
			protected void processorStarted(final IProcessor processor) {
				// These casts rely on each PDFViewer accepted by supports() also being an
				// AbstractPDFViewer.
				final AbstractPDFViewer viewer = (AbstractPDFViewer) processor;
				onViewerStarted(viewer);
			}

			@Override
			protected void processorStopped(final IProcessor processor) {
				final AbstractPDFViewer viewer = (AbstractPDFViewer) processor;
				onViewerStopped(viewer);
			}

			@Override
			protected boolean supports(final IProcessor processor) {
				return processor instanceof PDFViewer;
			}
		};
		watchdog.setLabel("selection watch processors"); //$NON-NLS-1$
		watchdog.start();
	}

	@Override
	public void stop() {
		if (watchdog != null) {
			watchdog.stop();
		}
	}

	@Override
	public boolean stopRequested(final Set aReasonDescriptions) {
		// Never vetoes a stop request.
		return true;
	}
}
