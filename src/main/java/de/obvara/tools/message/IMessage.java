package de.obvara.tools.message;

/**
 * A localizable message: a code (bundle key), the pattern found for it and the arguments to format
 * into the pattern.
 */
public interface IMessage {

	/**
	 * @return the arguments formatted into the pattern, never null
	 */
	public Object[] getArgs();

	/**
	 * @return the code (bundle key) of this message
	 */
	public String getCode();

	/**
	 * @return the pattern found for the code or null when the bundle has none
	 */
	public String getPattern();

	/**
	 * @return the formatted text; the code when there is no pattern
	 */
	public String getString();

}
