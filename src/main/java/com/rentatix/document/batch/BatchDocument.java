/*
 * Wraps a Batch as a document and keeps the document's changed flag and locator in step with the
 * batch. The constructor registers a change listener on the batch, each batch change copies both
 * values across, and closing the document unregisters the listener again.
 */
package com.rentatix.document.batch;

import de.obvara.batch.kernel.Batch;
import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;

public class BatchDocument extends CommonDocument<Batch> {

	private INotificationListener listenBatchChange = new INotificationListener() {
		public void handleEvent(Event event) {
			onBatchChange();
		}
	};

	protected BatchDocument(IDocumentType documentType, Batch impl) {
		super(documentType, impl.getLocator(), impl);

		impl.addChangeListener(listenBatchChange);
	}

	@Override
	protected void closeImpl() {
		super.closeImpl();
		getImpl().removeChangeListener(listenBatchChange);
	}

	protected void onBatchChange() {
		setChanged(getImpl().isChanged());
		setLocator(getImpl().getLocator());
	}

}
