/*
 * Document type for batches that builds a BatchDocument from an existing Batch, from a new default
 * batch, or by reading a locator, and supplies the base name, type, extension, MIME type and
 * label. Reading parses the same source twice: first with SAX into a Batch, then into a dom4j
 * element that configures that batch.
 */
package com.rentatix.document.batch;

import de.obvara.batch.io.BatchHandler;
import de.obvara.batch.kernel.Batch;
import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.dom4j.Dom4jTools;
import de.obvara.tools.dom4j.ElementElementAdapter;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.sax.SAXTools;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Element;

public class BatchDocumentType extends CommonDocumentType<BatchDocument, Batch> {

	public static final String ID = "com.rentatix.document.batch.BatchDocumentType";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected BatchDocument basicCreateFromImpl(ILocator locator, Object impl) {
		// Any other kind of impl yields null rather than an exception.
		if (impl instanceof Batch) {
			return new BatchDocument(this, (Batch) impl);
		}
		return null;
	}

	@Override
	protected BatchDocument basicCreateFromLocator(ILocator locator, IArgs args)
	        throws IOException {
		InputStream inputStream = null;
		try {
			Element element = null;
			inputStream = locator.getInputStream();
			BatchHandler batchHandler = new BatchHandler();
			SAXParserFactory factory = SAXTools.getParserFactory();
			SAXParser parser = factory.newSAXParser();
			// The first pass streams the input through BatchHandler, which builds the Batch; the
			// stream is closed afterwards so a fresh one can be opened for the second pass.
			parser.parse(inputStream, batchHandler);

			Batch batch = batchHandler.getBatch();
			batch.setLocator(locator);
			StreamTools.close(inputStream);

			// The second pass reopens the locator and reads the same content as a dom4j element,
			// which configure applies to the batch through an adapter bound to the current
			// expression evaluator.
			inputStream = locator.getInputStream();
			element = Dom4jTools.parseElement(inputStream, false);
			ExpressionEvaluator expressionEvaluator = ExpressionEvaluator.get();
			batch.configure(new ElementElementAdapter(element, expressionEvaluator));

			return new BatchDocument(this, batch);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			IOException ioException = new IOException("parse error");
			ioException.initCause(e);
			throw ioException;
		} finally {
			// Closes whichever stream is still open; on success this is the second one.
			StreamTools.close(inputStream);
		}
	}

	@Override
	protected BatchDocument basicCreateNew(IArgs args) {
		Batch batch = Batch.createDefault();
		return new BatchDocument(this, batch);
	}

	protected String getBaseName(Object impl) {
		return Msg.getString("BatchDocumentType.BaseName");
	}

	protected String getBaseType(Object impl) {
		return "batch";
	}

	protected String getDefaultDefaultExtension() {
		return "batch";
	}

	protected String getDefaultDefaultMimeType() {
		return "application/x-cabaret-batch";
	}

	public String getLabel() {
		return Msg.getString("BatchDocumentType.Label");
	}

}
