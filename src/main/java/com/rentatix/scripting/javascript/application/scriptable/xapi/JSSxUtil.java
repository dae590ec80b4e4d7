/*
 * Gives scripts a mail function that builds a SimpleMail from its arguments and sends it through
 * InteractiveMailGateway. Address lists, subject, message text and attachment paths come from the
 * bUI, cTo, cCc, cBcc, cSubject, cMsg and cAttachments arguments.
 */
package com.rentatix.scripting.javascript.application.scriptable.xapi;

import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.pdf.tools.kernel.PDFFileTools;
import de.obvara.tools.mail.InteractiveMailGateway;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;

import java.io.File;
import java.util.StringTokenizer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Diverse Acrobat-Util-Methoden
 */
public class JSSxUtil extends JSSObject {

	/**
	 * Parameter names in positional order, read through getArg with a default value for each.
	 */
	private static String[] mailArgs = new String[] { "bUI", "cTo", "cCc", "cBcc", "cSubject", "cMsg",
			"cAttachments" };

	public static JSSxUtil create() {
		return new JSSxUtil();
	}

	/**
	 * Rhino's variable-argument function form; a MailException thrown while sending is declared
	 * and passed on to the caller.
	 */
	public static void mail(Context cx, Scriptable thisObj, Object[] args, Function func) throws MailException {
		Boolean ui = (Boolean) getArg(args, mailArgs, "bUI", Boolean.TRUE);
		String to = (String) getArg(args, mailArgs, "cTo", "");
		String cc = (String) getArg(args, mailArgs, "cCc", "");
		String bcc = (String) getArg(args, mailArgs, "cBcc", "");
		String subject = (String) getArg(args, mailArgs, "cSubject", "");
		String msg = (String) getArg(args, mailArgs, "cMsg", "");
		NativeArray attachments = (NativeArray) getArg(args, mailArgs, "cAttachments", null);

		SimpleMail mail = new SimpleMail();
		// Addresses are split on ";" with no trimming: "a;b" adds two recipients, "a; b" adds "a"
		// and " b", and "a;;" adds only "a", because StringTokenizer skips empty tokens.
		if (to != null) {
			StringTokenizer st = new StringTokenizer(to, ";");
			while (st.hasMoreTokens()) {
				mail.addRecipient(st.nextToken());
			}
		}
		if (cc != null) {
			StringTokenizer st = new StringTokenizer(cc, ";");
			while (st.hasMoreTokens()) {
				mail.addCcRecipient(st.nextToken());
			}
		}
		if (bcc != null) {
			StringTokenizer st = new StringTokenizer(bcc, ";");
			while (st.hasMoreTokens()) {
				mail.addBccRecipient(st.nextToken());
			}
		}

		mail.setSubject(subject);
		mail.setText(msg);

		// Each element is cast to String and converted with toOSPath, the same conversion JSSFile
		// applies to names; a non-string element fails with ClassCastException.
		if (attachments != null) {
			for (int i = 0; i < attachments.getLength(); i++) {
				String fName = (String) attachments.get(i, attachments);
				mail.addAttachment(new File(PDFFileTools.toOSPath(fName)));
			}
		}

		// The bUI value, true by default, is passed to send as its boolean flag.
		InteractiveMailGateway.get().send(mail, ui.booleanValue());
	}

	private JSSxUtil() {
		super();
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#getClassName()
	 */
	@Override
	public String getClassName() {
		return "JSSxUtil";
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#getImpl()
	 */
	@Override
	public Object getImpl() {
		return this;
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#publish()
	 */
	@Override
	protected void publish() {
		defineFunctionProperties(new String[] { "mail" }, getClass(), ScriptableObject.DONTENUM);
	}

}
