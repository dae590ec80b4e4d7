package de.obvara.tools.mail.scanner;

import java.io.IOException;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Handles a message found by the {@link MailScanner}; the folder is open during the call.
 */
public interface IMessageHandler {

	/**
	 * @return true when the message was handled (it is then deleted if so configured and not
	 *         handed out again), false to leave it for a later scan
	 */
	public boolean handleMessage(Message message) throws MessagingException, IOException;
}
