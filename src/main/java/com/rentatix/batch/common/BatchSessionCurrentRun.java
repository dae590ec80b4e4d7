/*
 * Shows a BatchSession's current run as its own view node. The run is fetched from the session
 * lazily and cached, and a listener on the run's attribute-change events re-fires ATTR_CURRENTRUN.
 * When the session changes, the listener is detached and the cache dropped, so the next
 * getCurrentRun picks up whatever run the session then holds. The icon shows whether the session's
 * run is still waiting to be performed.
 */
package com.rentatix.batch.common;

import de.obvara.batch.kernel.BatchRun;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

public class BatchSessionCurrentRun extends BatchElementView {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Object ATTR_CURRENTRUN = new Object();

	private BatchRun currentRun;

	/**
	 * Forwards every attribute change of the cached run as a change of this node.
	 */
	private INotificationListener listenRunChange = new INotificationListener() {
		public void handleEvent(Event event) {
			triggerChanged(ATTR_CURRENTRUN, null, null);
		}
	};

	public BatchSessionCurrentRun(BatchSession session) {
		super(session);
	}

	public BatchRun getCurrentRun() {
		// While the session has no current run the cache stays null, so every call asks the
		// session again; a non-null run is cached and subscribed to only once.
		if (currentRun == null) {
			currentRun = getSession().getCurrentRun();
			if (currentRun instanceof INotificationSupport) {
				((INotificationSupport) currentRun).addNotificationListener(
						AttributeChangedEvent.ID, listenRunChange);
			}
		}
		return currentRun;
	}

	@Override
	public String getIconName() {
		// Reads the session's protected isExecutable, reachable because both classes share a
		// package.
		if (getSession().isExecutable()) {
			return "icons/batchrun_new"; //$NON-NLS-1$
		} else {
			return "icons/batchrun_executed"; //$NON-NLS-1$
		}
	}

	@Override
	public String getLabel() {
		if (getCurrentRun() == null) {
			return Msg.getString("BatchSessionCurrentRun.none"); //$NON-NLS-1$
		} else {
			// Casts the run to IPresentationSupport to build the label; a run not implementing it
			// would throw ClassCastException.
			return Msg
					.getString(
							"BatchSessionCurrentRun.current", ((IPresentationSupport) getCurrentRun()).getLabel()); //$NON-NLS-1$
		}
	}

	public BatchSession getSession() {
		return (BatchSession) getElement();
	}

	@Override
	protected void onElementChange(AttributeChangedEvent event) {
		super.onElementChange(event);
		// The listener must be removed before the cache is cleared, otherwise the previous run
		// would keep firing changes for this node.
		if (currentRun instanceof INotificationSupport) {
			((INotificationSupport) currentRun).removeNotificationListener(
					AttributeChangedEvent.ID, listenRunChange);
		}
		currentRun = null;
		triggerChanged(ATTR_CURRENTRUN, null, null);
	}

}
