package de.obvara.cwt.image;

/**
 * An image can not be read or converted.
 */
public class ImageException extends Exception {

	/**
	 * Kept fixed so serialized instances stay compatible while the fields don't change.
	 */
	private static final long serialVersionUID = 1L;

	public ImageException(String message) {
		super(message);
	}

	public ImageException(String message, Throwable cause) {
		super(message, cause);
	}

	public ImageException(Throwable cause) {
		super(cause);
	}
}
