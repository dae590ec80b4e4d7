/*
 * Sends a mail by running osascript with a script file whose path comes from
 * AppleScriptMailerFactory. basicSend builds the command line from the script path, the first
 * recipient, the subject, a temp file holding the body and at most one attachment path. It then
 * starts the process without waiting for it to finish.
 */
package com.rentatix.processor.mail;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.file.TempTools;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AppleScriptMailer extends MailProcessor {

	private static final ILogger Log = PACKAGE.Log;

	public AppleScriptMailer(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicSend(SimpleMail mail) throws MailException {
		List<String> cmd = new ArrayList<String>();
		cmd.add("osascript");
		File scriptSendMail = getScriptSendMail();
		cmd.add(scriptSendMail.getAbsolutePath());
		// Only the first entry of getRecipients is passed; with no recipients a fixed placeholder
		// address is used, so later arguments keep their positions.
		Iterator iter = mail.getRecipients().iterator();
		if (iter.hasNext()) {
			cmd.add(iter.next().toString());
		} else {
			cmd.add("user@unknown.com");
		}
		cmd.add(mail.getSubject());
		File tmpFile = TempTools.createTempFile("mail", ".txt");
		try {
			// The body reaches the script as a file path, not as command text; the path is passed
			// even if writing the file failed.
			FileTools.write(tmpFile, mail.getText());
		} catch (IOException e) {
		}
		cmd.add(tmpFile.getAbsolutePath());
		// only the first attachment that can be written to a temp file is passed
		for (Iterator iterator = mail.getAttachments().iterator(); iterator.hasNext();) {
			SimpleMail.Attachment attachment = (SimpleMail.Attachment) iterator.next();
			File attachmentFile;
			try {
				attachmentFile = attachment.asTempFile();
			} catch (IOException e) {
				continue;
			}
			cmd.add(attachmentFile.getAbsolutePath());
			break;
		}
		String[] command = cmd.toArray(new String[cmd.size()]);
		Log.log(Level.DEBUG, "AppleScriptMailer call " + Arrays.toString(command));
		
		try {
			// exec returns once the process has started; only a failure to start it becomes a
			// MailException.
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			throw new MailException("error executing source '"
					+ Arrays.toString(command) + "'", e);
		}

	}

	protected File getScriptSendMail() {
		// The cast requires this processor to have been created by AppleScriptMailerFactory.
		return ((AppleScriptMailerFactory) getFactory()).getScriptSendMail();
	}

}
