package de.obvara.pdf.app.design;

/**
 * An annotation designer could not perform a change.
 */
public class AnnotationDesignerException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown, for example, when a designer can't paste a transferable.
	 */
	public AnnotationDesignerException(String message) {
		super(message);
	}

	public AnnotationDesignerException(String message, Throwable cause) {
		super(message, cause);
	}
}
