package de.obvara.directorysigner.xfile;

/**
 * Signals a directory that does not fit its container declaration or a declaration/digest that
 * can't be used.
 */
public class XFileException extends Exception {

	/**
	 * Exception is Serializable; the fixed id keeps serialized forms of this class compatible.
	 */
	private static final long serialVersionUID = 1L;

	public XFileException(String message) {
		super(message);
	}

	public XFileException(String message, Throwable cause) {
		super(message, cause);
	}

}
