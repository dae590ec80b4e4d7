/*
 * Saves a batch document by serializing its Batch as XML to the target locator's output stream.
 * Only after the stream is closed does it record the new locator on the batch and clear its
 * changed flag, and it returns the same document.
 */
package com.rentatix.document.batch;

import de.obvara.batch.io.BatchSerializer;
import de.obvara.batch.kernel.Batch;
import de.obvara.document.common.CommonSaveFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.serialize.xml.XMLSerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializer;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;

public class BatchSaveFunctor extends CommonSaveFunctor {

	protected Object basicSave(IDocument document, ILocator locator,
	        IArgs args) throws FunctorException {
		Batch batch = (Batch) document.getImpl();
		OutputStream outputStream = null;
		try {
			// beware of repeat save operations - we must close the stream to be
			// complete
			outputStream = locator.getOutputStream();
			XMLSerializationContext context = new XMLSerializationContext(outputStream, true);
			XMLSerializer batchSerializer = new BatchSerializer(context);
			batchSerializer.serialize(batch);
		} catch (IOException e) {
			// An IO failure surfaces as a FunctorExecutionException, and the locator and changed
			// flag stay as they were because the lines after the finally block are not reached.
			throw new FunctorExecutionException(e);
		} finally {
			StreamTools.close(outputStream);
		}
		batch.setLocator(locator);
		batch.setChanged(false);
		return document;
	}

}
