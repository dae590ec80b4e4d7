/*
 * Checkbox-style action that toggles the ruler of the AbstractPDFViewer shown in the call's
 * application window. The first isChecked or isEnabled call starts a watchdog that registers an
 * attribute listener on every running PDF viewer processor and removes it when that processor
 * stops. A "showRuler" change then calls touch() so the displayed checked state is re-evaluated.
 * perform reloads the viewer's preferences, then inverts the ruler flag.
 */
package com.rentatix.application.pdf.common;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

public class ShowRulerAction extends Action {

	/**
	 * Only a "showRuler" attribute change triggers touch().
	 */
	private final INotificationListener listenAttributeChange = new INotificationListener() {
		public void handleEvent(Event ev) {
			if (((AttributeChangedEvent) ev).getAttribute() == "showRuler") {
				touch();
			}
		}
	};

	private ProcessorWatchdog watchdog;

	/**
	 * The null check runs under the lock, so only the first caller builds and starts the watchdog.
	 */
	protected synchronized void initialize() {
		if (watchdog != null) {
			return;
		}

		IOutlet outlet = Outlet.get();
		watchdog = new ProcessorWatchdog(outlet) {
			@Override
			protected void processorStarted(IProcessor processor) {
				processor.addNotificationListener(AttributeChangedEvent.ID,
						listenAttributeChange);
			}

			@Override
			protected void processorStopped(IProcessor processor) {
				processor.removeNotificationListener(AttributeChangedEvent.ID,
						listenAttributeChange);
			}

			@Override
			protected boolean supports(IProcessor processor) {
				// Processors that are not PDF viewers never receive the listener.
				return processor instanceof AbstractPDFViewer;
			}
		};
		watchdog.setLabel("ShowRulerAction watch processors"); //$NON-NLS-1$
		watchdog.start();
	}

	/**
	 * Returns false without a window or when the window shows something other than a PDF viewer.
	 */
	public boolean isChecked(IFunctorCall call) {
		initialize();
		IApplicationWindow window = ApplicationTools.getApplicationWindow(call
				.getArgs());
		if (window == null) {
			return false;
		}
		IApplicationSubject subject = window.getSubject();
		if (subject instanceof AbstractPDFViewer) {
			return ((AbstractPDFViewer) subject).isShowRuler();
		}
		return false;
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		initialize();
		IApplicationWindow window = ApplicationTools.getApplicationWindow(call
				.getArgs());
		if (window == null) {
			return false;
		}
		IApplicationSubject subject = window.getSubject();
		// Enabled only for PDF viewer subjects.
		if (subject instanceof AbstractPDFViewer) {
			return true;
		}
		return false;
	}

	public boolean isPushStyle() {
		return false;
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		IApplicationWindow window = ApplicationTools.getApplicationWindow(call
				.getArgs());
		if (window == null) {
			return null;
		}
		IApplicationSubject subject = window.getSubject();
		if (subject instanceof AbstractPDFViewer) {
			((AbstractPDFViewer) subject).updateFromPreferences();
			// Reads the flag after the preference refresh and writes back its negation.
			boolean currentState = ((AbstractPDFViewer) subject)
					.isShowRuler();
			((AbstractPDFViewer) subject).setShowRuler(!currentState);
		}
		// Returns null whether or not a toggle happened.
		return null;
	}

}
