package de.obvara.tools.digester;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of parsers built on a commons-digester {@link Digester}; subclasses add their rules in
 * {@link #customizeDigester(Digester)} and push their root object before parsing.
 */
public class DigesterBasedParser {

	private final Digester digester;

	public DigesterBasedParser() {
		super();
		digester = new Digester();
		digester.setNamespaceAware(false);
		digester.setValidating(false);
		// Called from the constructor, so an override runs before its own subclass's fields are
		// initialized.
		customizeDigester(digester);
	}

	/**
	 * Adds rules to digester; the default adds none.
	 */
	protected void customizeDigester(Digester digester) {
		// Overrides should call super to keep loading classes through the subclass's class loader.
		digester.setClassLoader(getClass().getClassLoader());
	}

	public Digester getDigester() {
		return digester;
	}

	/**
	 * Parses is with the digester's rules; returns the digester's root object.
	 */
	public Object parse(InputStream is) throws IOException {
		try {
			return digester.parse(is);
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			// Clears the stack and root even on failure, so the next parse starts afresh. One
			// instance parses one stream at a time.
			digester.clear();
		}
	}
}
