/*
 * Base processor that builds a SimpleMail from its arguments and hands it to a subclass's
 * basicSend. basicStart must run first: it builds the locator factory that resolves the msgLocator
 * argument against the profile directory with template expansion. basicRun then fills To, Cc and
 * Bcc from semicolon-separated argument strings and sets subject, body and attachments. It calls
 * basicSend and calls ok() only if sending did not throw.
 */
package com.rentatix.processor.mail;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public abstract class MailProcessor extends CommonProcessor {

	public static final String CHARSET_UTF_8 = "UTF-8";

	public static final String ARG_ATTACHMENTS = "attachments";

	public static final String ARG_BCC = "bcc";

	public static final String ARG_CC = "cc";

	public static final String ARG_MSG = "msg";

	public static final String ARG_MSGLOCATOR = "msgLocator";

	public static final String ARG_SUBJECT = "subject";

	public static final String ARG_TO = "to";

	/**
	 * Set in basicStart and used by getEmailMsgLocator, so it is null before the start.
	 */
	private ILocatorFactory expandFactory;

	public MailProcessor(IFactory factory) {
		super(factory);
	}

	@Override
	protected final void basicRun() throws Exception {
		super.basicRun();

		SimpleMail mail = new SimpleMail();
		String emailTo = getEmailTo();
		if (emailTo != null) {
			// StringTokenizer drops empty tokens and keeps spaces: "a@x;;b@y;" yields two
			// recipients, "a@x; b@y" yields " b@y" with a leading space, and the default empty
			// string yields none.
			StringTokenizer st = new StringTokenizer(emailTo, ";");
			while (st.hasMoreTokens()) {
				mail.addRecipient(st.nextToken());
			}
		}
		String emailCc = getEmailCc();
		if (emailCc != null) {
			StringTokenizer st = new StringTokenizer(emailCc, ";");
			while (st.hasMoreTokens()) {
				mail.addCcRecipient(st.nextToken());
			}
		}
		String emailBcc = getEmailBcc();
		if (emailBcc != null) {
			StringTokenizer st = new StringTokenizer(emailBcc, ";");
			while (st.hasMoreTokens()) {
				mail.addBccRecipient(st.nextToken());
			}

		}
		mail.setSubject(getEmailSubject());
		mail.setText(getMessage());
		for (ILocator l : getEmailAttachments()) {
			mail.addAttachment(l);
		}
		// If basicSend throws, ok() is skipped and the exception leaves basicRun.
		basicSend(mail);
		ok();
	}

	protected abstract void basicSend(SimpleMail mail) throws MailException;

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		FileLocatorFactory factory = new FileLocatorFactory(FileEnvironment
				.get().getProfileDir());
		expandFactory = new ExpandingLocatorFactory(factory,
				getTemplateEvaluator());
	}

	/**
	 * Accepts the attachments argument as an array, a List or IArgs, and turns each element into a
	 * locator. Each locator is built with a no-argument FileLocatorFactory rather than the
	 * expanding factory from basicStart. A missing argument yields an empty list; any other type
	 * raises IllegalArgumentException.
	 */
	public List<ILocator> getEmailAttachments() throws IOException {
		List<ILocator> mailAttachements = new ArrayList<ILocator>();
		Object attach = getArgs().get(ARG_ATTACHMENTS);
		if (attach == null) {
			return mailAttachements;
		}
		if (attach instanceof Object[]) {
			// Arrays are wrapped as a List so they take the List branch below.
			attach = Arrays.asList((Object[]) attach);
		}

		if (attach instanceof List) {
			for (Object object : ((List<?>) attach)) {
				mailAttachements.add(LocatorTools.createLocator(object,
						new FileLocatorFactory(), null));
			}
		} else if (attach instanceof IArgs) {
			List<Object> list = ArgTools.toList((IArgs) attach);
			for (Object object : list) {
				mailAttachements.add(LocatorTools.createLocator(object,
						new FileLocatorFactory(), null));
			}
		} else {
			throw new IllegalArgumentException(
					"attachments not of suitable type");
		}
		return mailAttachements;
	}

	public String getEmailBcc() {
		// Like the cc, msg, subject and to getters below, this defaults to an empty string when
		// the argument is missing.
		return ArgTools.getString(getArgs(), ARG_BCC, "");
	}

	public String getEmailCc() {
		return ArgTools.getString(getArgs(), ARG_CC, "");
	}

	public String getEmailMsg() {
		return ArgTools.getString(getArgs(), ARG_MSG, "");
	}

	/**
	 * Resolved through expandFactory, so basicStart must have run; returns null when the argument
	 * is absent.
	 */
	public ILocator getEmailMsgLocator() {
		return ArgTools.getLocator(getArgs(), ARG_MSGLOCATOR, null, expandFactory);
	}

	public String getEmailSubject() {
		return ArgTools.getString(getArgs(), ARG_SUBJECT, "");
	}

	public String getEmailTo() {
		return ArgTools.getString(getArgs(), ARG_TO, "");
	}

	/**
	 * Picks the body in this order: the msg argument, else the text read from msgLocator as UTF-8,
	 * else a fixed hint about the attachments. A locator that cannot be read gives a not-found
	 * text naming it instead. The chosen text then goes through the template evaluator, and the
	 * raw text is returned if evaluation fails.
	 */
	public String getMessage() {
		String msg = getEmailMsg();
		if (StringTools.isEmpty(msg)) {
			ILocator emailMsgLocator = getEmailMsgLocator();
			if (emailMsgLocator != null) {
				try {
					msg = LocatorTools.getString(emailMsgLocator, CHARSET_UTF_8, 1024);
				} catch (Exception e) {
					msg = "EMail Inhalt " + emailMsgLocator.getFullName()
							+ " nicht gefunden";
				}
			}
		}
		if (StringTools.isEmpty(msg)) {
			msg = "Bitte beachten Sie die Anhänge";
		}
		try {
			return (String) getTemplateEvaluator().evaluate(msg, Args.create());
		} catch (EvaluationException e) {
			return msg;
		}
	}
}
