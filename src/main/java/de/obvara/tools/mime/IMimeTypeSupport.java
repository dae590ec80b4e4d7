package de.obvara.tools.mime;

/**
 * An object that knows the MIME type of its content.
 */
public interface IMimeTypeSupport {

	/** The MIME type, e.g. "application/pdf"; null if unknown. */
	String getContentType();
}
