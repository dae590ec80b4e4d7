/*
 * Sends the finished mail over SMTP through a gateway built anew for each send. Every connection
 * setting comes from the processor arguments and falls back to the current SmtpEnvironment value
 * when the argument is absent. The stored preferences thus act as defaults that a single run can
 * override.
 */
package com.rentatix.processor.mail;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;
import de.obvara.tools.mail.smtp.SmtpEnvironment;
import de.obvara.tools.mail.smtp.SmtpGateway;

public class SmtpMailer extends MailProcessor {
	/**
	 * ARG_SENDER sets the mail's own sender, while ARG_SMTPSENDER sets the gateway's default
	 * sender; both fall back to the same SmtpEnvironment value.
	 */
	public static final String ARG_SENDER = "sender";

	public static final String ARG_SMTPCONNECTIONTIMEOUT = "smtpConnectionTimeout";

	public static final String ARG_SMTPHOST = "smtpHost";

	public static final String ARG_SMTPPASSWORD = "smtpPassword";

	public static final String ARG_SMTPPORT = "smtpPort";

	public static final String ARG_SMTPPROTOCOL = "smtpProtocol";

	public static final String ARG_SMTPSENDER = "smtpSender";

	public static final String ARG_SMTPTIMEOUT = "smtpTimeout";

	public static final String ARG_SMTPUSER = "smtpUser";

	public static final String ARG_SMTPSSL = "smtpSsl";

	public SmtpMailer(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicSend(SimpleMail mail) throws MailException {
		// The mail carries its own sender from getEmailSender, separate from the default sender
		// that getSmtpGateway gives the gateway.
		mail.setSender(getEmailSender());
		SmtpGateway gw = getSmtpGateway();
		gw.send(mail);
	}

	public String getEmailSender() {
		return ArgTools.getString(getArgs(), ARG_SENDER,
				SmtpEnvironment.get().getSmtpSender());
	}

	public int getSmtpConnectionTimeout() {
		// The environment value is narrowed with an int cast before it serves as the default.
		return ArgTools.getInt(getArgs(), ARG_SMTPCONNECTIONTIMEOUT,
				(int) SmtpEnvironment.get().getSmtpConnectionTimeout());
	}

	protected SmtpGateway getSmtpGateway() {
		// Host, default sender, port, protocol, SSL and both timeouts are set before authenticate,
		// each resolved through its getter's argument-or-environment fallback; the password
		// reaches the gateway as a Secret.
		SmtpGateway gw = new SmtpGateway();
		gw.setHost(getSmtpHost());
		gw.setDefaultSender(getSmtpSender());
		gw.setPort(getSmtpPort());
		gw.setProtocol(getSmtpProtocol());
		gw.setSsl(isSmtpSsl());
		gw.setConnectionTimeout(getSmtpConnectionTimeout());
		gw.setTimeout(getSmtpTimeout());
		gw.authenticate(getSmtpUser(), getSmtpPassword());
		return gw;
	}

	public String getSmtpHost() {
		return ArgTools.getString(getArgs(), ARG_SMTPHOST,
				SmtpEnvironment.get().getSmtpHost());
	}

	public Secret getSmtpPassword() {
		// getSecretHide turns a password argument into a Secret; without one, the stored
		// environment password is used.
		return ArgTools.getSecretHide(getArgs(), ARG_SMTPPASSWORD,
				SmtpEnvironment.get().getSmtpPassword());
	}

	public int getSmtpPort() {
		return ArgTools.getInt(getArgs(), ARG_SMTPPORT,
				SmtpEnvironment.get().getSmtpPort());
	}

	public String getSmtpProtocol() {
		return ArgTools.getString(getArgs(), ARG_SMTPPROTOCOL,
				SmtpEnvironment.get().getSmtpProtocol());
	}

	public String getSmtpSender() {
		return ArgTools.getString(getArgs(), ARG_SMTPSENDER,
				SmtpEnvironment.get().getSmtpSender());
	}

	public int getSmtpTimeout() {
		return ArgTools.getInt(getArgs(), ARG_SMTPTIMEOUT,
				(int) SmtpEnvironment.get().getSmtpTimeout());
	}

	public String getSmtpUser() {
		return ArgTools.getString(getArgs(), ARG_SMTPUSER,
				SmtpEnvironment.get().getSmtpUser());
	}

	public boolean isSmtpSsl() {
		return ArgTools.getBool(getArgs(), ARG_SMTPSSL,
				SmtpEnvironment.get().isSmtpSsl());
	}

}
