/*
 * Reports PostScript parsing and handler errors as a type of this package that carries a message,
 * a cause or both, all passed on to the common parse exception.
 */
package de.obvara.postscript.parser.ps;

import de.obvara.postscript.parser.common.PostscriptParseException;

/**
 * Error raised by PostScript parsing and handlers.
 */
public class PSParseException extends PostscriptParseException {

	private static final long serialVersionUID = 1L;

	public PSParseException(String message) {
		super(message);
	}

	public PSParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public PSParseException(Throwable cause) {
		super(cause);
	}
}
