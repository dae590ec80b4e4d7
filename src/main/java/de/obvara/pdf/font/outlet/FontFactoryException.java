package de.obvara.pdf.font.outlet;

/**
 * A font factory could not provide a font.
 */
public class FontFactoryException extends Exception {

	/**
	 * Fixed value; the class adds no serialized fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public FontFactoryException(String message) {
		super(message);
	}

	public FontFactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
