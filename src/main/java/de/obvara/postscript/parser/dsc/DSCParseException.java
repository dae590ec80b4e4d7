/*
 * Concrete checked exception for DSC parsing; the parser and DSC handlers wrap IOException and
 * nested parse failures in it as the cause.
 */
package de.obvara.postscript.parser.dsc;

import de.obvara.postscript.parser.common.PostscriptParseException;

public class DSCParseException extends PostscriptParseException {

	public DSCParseException() {
		super();
	}

	public DSCParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public DSCParseException(String message) {
		super(message);
	}

	public DSCParseException(Throwable cause) {
		super(cause);
	}

}
