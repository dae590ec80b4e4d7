/*
 * Abstract checked base exception for parse failures; concrete subclasses such as
 * DSCParseException are what the parsing code throws and wraps causes into.
 */
package de.obvara.postscript.parser.common;

public abstract class PostscriptParseException extends Exception {

	public PostscriptParseException() {
		super();
	}

	public PostscriptParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public PostscriptParseException(String message) {
		super(message);
	}

	public PostscriptParseException(Throwable cause) {
		super(cause);
	}

}
