/*
 * Gives a mail's identifier: the Message-ID of its message when it is non-empty, otherwise the
 * mail's name.
 */
package de.obvara.mailet.common;

import de.obvara.tools.string.StringTools;

import javax.mail.MessagingException;

import org.apache.mailet.Mail;

public class MailTools {

	public static String getId(Mail mail) {
		try {
			String messageId = mail.getMessage().getMessageID();
			if (StringTools.isEmpty(messageId)) {
				messageId = mail.getName();
			}
			return messageId;
		} catch (MessagingException e) {
			return mail.getName();
		}
	}

}
