/*
 * Checked base of PageRenderingError and PageRenderingWarning; when a handler throws it,
 * CommonPageRenderer rethrows it wrapped in an IllegalStateException.
 */
package de.obvara.pdf.rendering.page;

/**
 * Rendering a page failed.
 */
public class PageRenderingException extends Exception {

	private static final long serialVersionUID = 1L;

	public PageRenderingException(String message) {
		super(message);
	}

	public PageRenderingException(String message, Throwable cause) {
		super(message, cause);
	}

	public PageRenderingException(Throwable cause) {
		// Takes the cause's own message, not its toString text, so a cause without a message gives
		// a null message.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
