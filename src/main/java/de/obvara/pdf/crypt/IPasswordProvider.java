package de.obvara.pdf.crypt;

/**
 * Provides the password of an encrypted document.
 */
public interface IPasswordProvider {

	/**
	 * The password, or null when none is given (the document then stays closed).
	 */
	public char[] getPassword();
}
