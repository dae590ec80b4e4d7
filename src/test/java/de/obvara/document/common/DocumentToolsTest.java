/*
 * Registers a test document type for extension "tst", whose content is the locator's UTF-8 text.
 * It also registers, under that type's id, a viewer method that builds a TextViewer. A document
 * created from a string locator gets that type, opens in that viewer, and stays open after the
 * opener releases it until the viewer stops. Both registrations go into shared registries
 * (DocumentOutlet and ObjectModelTools) and are not removed.
 */
package de.obvara.document.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.objectmodel.IMethod;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.viewer.common.DocumentViewerFactory;
import de.obvara.viewer.common.ViewerTools;

/**
 * A document named by the user is read with the type of its extension and opened in
 * the viewer its type names; the viewer holds the document while it runs.
 */
class DocumentToolsTest {

	/**
	 * A document whose impl is just the text.
	 */
	static class TextDoc extends CommonDocument<String> {
		TextDoc(IDocumentType type, ILocator locator, String text) {
			super(type, locator, text);
		}
	}

	public static class TextDocType extends CommonDocumentType<TextDoc, String> {
		@Override
		protected TextDoc basicCreateFromImpl(ILocator locator, Object impl) {
			// The impl must be a String; anything else fails the cast.
			return new TextDoc(this, locator, (String) impl);
		}

		@Override
		protected TextDoc basicCreateFromLocator(ILocator locator, IArgs args) throws IOException {
			// Reads the whole stream and decodes it as UTF-8.
			return new TextDoc(this, locator, new String(locator.getInputStream().readAllBytes(), "UTF-8"));
		}

		@Override
		protected TextDoc basicCreateNew(IArgs args) {
			// A new document gets a locator built from null and empty text.
			return new TextDoc(this, createLocator(null), "");
		}

		@Override
		protected String getBaseName(Object impl) {
			return "text";
		}

		@Override
		protected String getBaseType(Object impl) {
			return "tst";
		}

		@Override
		protected String getDefaultDefaultExtension() {
			// This extension is what getDocumentTypeForExtension matches; the test looks up "TST",
			// so the match ignores case.
			return "tst";
		}

		@Override
		protected String getDefaultDefaultMimeType() {
			return "text/x-test";
		}

		@Override
		public String getLabel() {
			return "Test text";
		}
	}

	/**
	 * Adds no behaviour; its class only lets the test recognise the viewer that was opened.
	 */
	static class TextViewer extends CommonDocumentProcessor implements IViewer<IDocument<String>, String, Object> {
		TextViewer(IFactory factory, IDocument document) {
			super(factory, document);
		}
	}

	@Test
	void documentOpensInTheViewerOfItsType() throws Exception {
		TextDocType type = new TextDocType();
		DocumentOutlet.get().registerDocumentType(type);
		// The viewer lookup for this type finds this method by the name METHOD_DOCUMENTVIEWER and
		// the type id.
		ObjectModelTools.registerMethod(type.getId(), new IMethod() {
			@Override
			public String[] getModifiers() {
				return new String[0];
			}

			@Override
			public String getName() {
				return DocumentViewerFactory.METHOD_DOCUMENTVIEWER;
			}

			@Override
			public boolean hasModifier(String modifier) {
				return false;
			}

			@Override
			public Object invoke(Object receiver, IArgs args) {
				// The receiver is the document being opened; the factory is null.
				return new TextViewer(null, (IDocument) receiver);
			}
		});

		// The locator carries the text "hello", the name "a" and the extension "tst", and the
		// extension selects the type.
		IDocument<?> document = DocumentTools.createFromLocator(new StringLocator("hello", "a", "tst"), Args.create());
		assertSame(type, document.getType());
		assertEquals("hello", document.getImpl());
		assertSame(type, DocumentTools.getDocumentTypeForExtension("TST"));

		IViewer<?, ?, ?> viewer = ViewerTools.open(document);
		assertTrue(viewer instanceof TextViewer);
		// The viewer is already started when open returns.
		assertTrue(((CommonProcessor) viewer).isStarted());
		assertSame(document, viewer.getDocument());
		// the opener lets go, the viewer still holds the document
		document.release(document);
		assertFalse(document.isClosed());
		viewer.stop();
		// Stopping the viewer drops the last hold, which closes the document.
		assertTrue(document.isClosed());
	}
}
