/*
 * Thrown by the response facades when a reply fails their structural checks.
 */
package de.obvara.ais;

public class ResponseInvalidException extends AisClientException {

	private static final long serialVersionUID = 1L;

	public ResponseInvalidException() {
		super("invalid response from server");
	}

}
