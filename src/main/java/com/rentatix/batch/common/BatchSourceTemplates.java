/*
 * Presents a Batch under a fixed templates label and icon; every attribute change of the batch is
 * passed on as an ATTR_SOURCES change of this node.
 */
package com.rentatix.batch.common;

import de.obvara.batch.kernel.Batch;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.message.IMessageBundle;

public class BatchSourceTemplates extends BatchElementView {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Object ATTR_SOURCES = new Object();

	public BatchSourceTemplates(Batch templateHandle) {
		super(templateHandle);
	}

	public Batch getBatch() {
		return (Batch) getElement();
	}

	@Override
	public String getIconName() {
		return "icons/batchsourcetemplates"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return Msg.getString("BatchSourceTemplates.label"); //$NON-NLS-1$
	}

	@Override
	protected void onElementChange(AttributeChangedEvent event) {
		super.onElementChange(event);
		triggerChanged(ATTR_SOURCES, null, null);
	}

}
