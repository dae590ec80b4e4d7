package de.obvara.tools.activity;

import de.obvara.tools.message.IMessage;

/**
 * Something that asks the user (e.g. a PIN dialog) and can be told what to show.
 */
public interface IPrompter {

	public void setMessage(IMessage message);

	public void setTitle(IMessage title);
}
