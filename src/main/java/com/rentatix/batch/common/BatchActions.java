/*
 * Presents the actions of a batch as one view element with a fixed label and icon, and
 * re-announces any change of the batch as a change of its action list.
 */
package com.rentatix.batch.common;

import de.obvara.batch.kernel.Batch;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.message.IMessageBundle;

/**
 * the accessor for all batchactions
 */
public class BatchActions extends BatchElementView {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Private identity object used only as the attribute key of that change event.
	 */
	private final static Object ATTR_ACTIONS = new Object();

	public BatchActions(Batch batch) {
		super(batch);
	}

	public Batch getBatch() {
		return (Batch) getElement();
	}

	@Override
	public String getIconName() {
		return "icons/batchactions"; //$NON-NLS-1$
	}

	public String getLabel() {
		return Msg.getString("BatchActions.Label"); //$NON-NLS-1$
	}

	@Override
	protected void onElementChange(AttributeChangedEvent event) {
		super.onElementChange(event);
		triggerChanged(ATTR_ACTIONS, null, null);
	}

}
