/*
 * Loads a batch file into a BatchExecutable by reading it twice from its locator. A SAX pass with
 * BatchHandler builds the Batch, then a dom4j pass yields an element that configures it. The
 * resulting executable carries the locator, resolver and protection domain given by the caller.
 * Failures are translated into the script-load exception types, and the open stream is closed on
 * every path.
 */
package de.obvara.scripting.batch;

import de.obvara.batch.io.BatchHandler;
import de.obvara.batch.kernel.Batch;
import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.ScriptLoadCompileException;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadIOException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.scripting.common.AbstractFactory;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.tools.dom4j.Dom4jTools;
import de.obvara.tools.dom4j.ElementElementAdapter;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.sax.SAXTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;

import org.dom4j.Element;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class BatchFactory extends AbstractFactory {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * A new parser replaces this on each createExecutable call, and the field is shared by every
	 * call on the same factory instance.
	 */
	private SAXParser parser;

	public IExecutable createExecutable(IExecutableResolver resolver,
			ILocator locator, IProtectionDomain protectionDomain)
			throws ScriptLoadException {
		checkSupport(locator);
		InputStream in = null;
		try {
			in = locator.getInputStream();
			BatchHandler handler = new BatchHandler();
			parser = SAXTools.getParserFactory().newSAXParser();
			parser.parse(in, handler);
			Batch batch = handler.getBatch();
			batch.setLocator(locator);

			// The SAX pass has consumed the first stream, so it is closed and a fresh one is
			// opened from the start for the DOM parse; the finally block closes this second
			// stream.
			StreamTools.close(in);
			in = locator.getInputStream();
			Element element = Dom4jTools.parseElement(in, false);
			batch
					.configure(new ElementElementAdapter(element, ExpressionEvaluator.get()));

			BatchExecutable executable = new BatchExecutable(batch);
			executable.setLocator(locator);
			executable.setResolver(resolver);
			executable.setProtectionDomain(protectionDomain);
			return executable;
		} catch (FileNotFoundException e) {
			throw new ScriptLoadNotFoundException(locator.getFullName(), e);
		} catch (IOException e) {
			throw new ScriptLoadIOException(locator.getFullName(), e);
		} catch (SAXParseException e) {
			throw new ScriptLoadCompileException(locator.getFullName(), e
					.getMessage(), e);
		} catch (SAXException e) {
			throw new ScriptLoadCompileException(locator.getFullName(), e
					.getMessage(), e);
		} catch (Exception e) {
			// Any other failure, such as a parser configuration problem raised by newSAXParser, is
			// reported as an I/O load error.
			throw new ScriptLoadIOException(locator.getFullName(), e);
		} finally {
			StreamTools.close(in);
		}
	}

	public String[] getSupportedExtensions() {
		return new String[] { BatchExecutable.SUFFIX };
	}

}
