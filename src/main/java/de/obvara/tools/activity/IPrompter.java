package de.obvara.tools.activity;

import de.obvara.tools.message.IMessage;

/**
 * Something that asks the user (e.g. a PIN dialog) and can be told what to show.
 */
public interface IPrompter {

	/**
	 * The message shown; implementations narrow the type (a text or an {@link IMessage}).
	 */
	public Object getMessage();

	/**
	 * The title shown; null when the prompter shows its default title.
	 */
	public default Object getTitle() {
		return null;
	}

	/**
	 * Replaces what the prompter shows; getMessage may report it in a narrower type.
	 */
	public void setMessage(IMessage message);

	/**
	 * Replaces the shown title.
	 */
	public void setTitle(IMessage title);
}
