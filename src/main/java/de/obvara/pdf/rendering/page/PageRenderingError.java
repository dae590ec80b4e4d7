package de.obvara.pdf.rendering.page;

/**
 * A part of a page could not be rendered.
 */
public class PageRenderingError extends PageRenderingException {

	private static final long serialVersionUID = 1L;

	/**
	 * Reported through the handler's error method.
	 */
	public PageRenderingError(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Takes the message of cause, as the base class does.
	 */
	public PageRenderingError(Throwable cause) {
		super(cause);
	}
}
