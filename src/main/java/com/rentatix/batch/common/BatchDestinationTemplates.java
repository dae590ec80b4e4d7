package com.rentatix.batch.common;

import de.obvara.batch.kernel.Batch;
import de.obvara.tools.event.AttributeChangedEvent;

/**
 * The node to display a set of available BatchDestination elements
 * 
 */
public class BatchDestinationTemplates extends BatchElementView {

	/**
	 * Private key object for the change event; no other code can build an equal key.
	 */
	private static final Object ATTR_DESTINATIONS = new Object();

	public BatchDestinationTemplates(Batch batch) {
		super(batch);
	}

	public Batch getBatch() {
		return (Batch) getElement();
	}

	@Override
	public String getIconName() {
		return "icons/batchdestinationtemplates"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages
				.getString("BatchDestinationTemplates.label"); //$NON-NLS-1$
	}

	@Override
	protected void onElementChange(AttributeChangedEvent event) {
		super.onElementChange(event);
		// any change might affect our destination templates
		triggerChanged(ATTR_DESTINATIONS, null, null);
	}

}
