package de.obvara.tools.message;

/**
 * A set of localized texts of a package, looked up by key. A key without text is returned as its own
 * text.
 */
public interface IMessageBundle {

	/**
	 * Format the pattern with the arguments ({@link java.text.MessageFormat} syntax).
	 */
	public String format(String pattern, Object... args);

	/**
	 * @return a message for the key with the arguments
	 */
	public IMessage getMessage(String key, Object... args);

	/**
	 * @return the pattern for the key or null if the bundle has none
	 */
	public String getPattern(String key);

	/**
	 * @return the text for the key; the key itself if there is none
	 */
	public String getString(String key);

	/**
	 * @return the text for the key formatted with the arguments; the key if there is no text
	 */
	public String getString(String key, Object... args);

}
