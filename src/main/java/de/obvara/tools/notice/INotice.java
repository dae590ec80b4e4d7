package de.obvara.tools.notice;

/**
 * A note attached to an object (e.g. a validation finding on a certificate).
 */
public interface INotice {

	/**
	 * @return the code identifying the kind of notice
	 */
	public String getCode();

	/**
	 * @return the text for the user
	 */
	public String getMessage();

}
