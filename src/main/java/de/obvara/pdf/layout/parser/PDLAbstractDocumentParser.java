package de.obvara.pdf.layout.parser;

import de.obvara.pdf.layout.pad.IPDLTextPad;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Common base of the parsers that lay a source document out onto text pads. When a pad is full
 * the creation handler is asked for the next one.
 */
public abstract class PDLAbstractDocumentParser {

	/**
	 * Per-parse state for subclasses and handlers, kept apart from the caller's parameters.
	 */
	private final Map<Object, Object> attributes = new HashMap<>();

	private IPDLCreationHandler creationHandler;

	private IPDLTextPad pad;

	@SuppressWarnings("rawtypes")
	private Map parameters = new HashMap();

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public IPDLCreationHandler getCreationHandler() {
		return creationHandler;
	}

	public IPDLTextPad getPad() {
		return pad;
	}

	@SuppressWarnings("rawtypes")
	public Map getParameters() {
		return parameters;
	}

	/**
	 * Parse <code>reader</code> and lay its content out.
	 */
	public abstract void parse(Reader reader) throws PDLParseException, IOException;

	/**
	 * Returns the previous value of the key, or null.
	 */
	public Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	public void setCreationHandler(IPDLCreationHandler creationHandler) {
		this.creationHandler = creationHandler;
	}

	public void setPad(IPDLTextPad pad) {
		this.pad = pad;
	}

	@SuppressWarnings("rawtypes")
	public void setParameters(Map parameters) {
		// Null becomes an empty map, so getParameters never returns null; a given map is kept, not
		// copied.
		this.parameters = parameters == null ? new HashMap() : parameters;
	}
}
