package de.obvara.pdf.rendering.page;

/**
 * A page was rendered, but something in it was not understood or left out.
 */
public class PageRenderingWarning extends PageRenderingException {

	private static final long serialVersionUID = 1L;

	/**
	 * A handler may rethrow a warning to stop the rendering.
	 */
	public PageRenderingWarning(String message) {
		super(message);
	}

	public PageRenderingWarning(String message, Throwable cause) {
		super(message, cause);
	}
}
