/*
 * Sends the finished mail through InteractiveMailGateway.get(), passing the interactive flag read
 * from the arguments.
 */
package com.rentatix.processor.mail;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.mail.InteractiveMailGateway;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;

public class MapiMailer extends MailProcessor {

	public static final String ARG_INTERACTIVE = "interactive";

	public MapiMailer(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicSend(SimpleMail mail) throws MailException {
		InteractiveMailGateway.get().send(mail, isInteractive());
	}

	public boolean isInteractive() {
		// A missing interactive argument counts as true; only an explicit false turns it off.
		return ArgTools.getBool(getArgs(), ARG_INTERACTIVE, true);
	}
}
