package de.obvara.scripting.api;

/**
 * The console scripts write to.
 */
public interface IConsole {

	/**
	 * Clearing also empties getText().
	 */
	public void clear();

	/**
	 * The text written since the last clear.
	 */
	public String getText();

	public void hide();

	public void println(String value);

	public void show();

}
