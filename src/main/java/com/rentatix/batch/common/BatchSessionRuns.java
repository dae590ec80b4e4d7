/*
 * Lists a BatchSession's run history as a view node, relaying each change of the session as an
 * ATTR_RUNS change of its own.
 */
package com.rentatix.batch.common;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

public class BatchSessionRuns extends BatchElementView {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Object ATTR_RUNS = new Object();

	public BatchSessionRuns(BatchSession session) {
		super(session);
	}

	public BatchSession getSession() {
		return (BatchSession) getElement();
	}

	@Override
	public String getIconName() {
		return "icons/batchsessionruns"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return Msg.getString("BatchSessionRuns.label"); //$NON-NLS-1$
	}

	/**
	 * Each call gets a fresh copy of the session's history, so the list reflects the runs at the
	 * moment of the call.
	 */
	public List getRuns() {
		return getSession().getRuns();
	}

	@Override
	protected void onElementChange(AttributeChangedEvent event) {
		super.onElementChange(event);
		triggerChanged(ATTR_RUNS, null, null);
	}

}
