/*
 * Creates AppleScriptMailer processors and holds the script file they run. configure first applies
 * the superclass configuration, then resolves scripts/apple/osa_sendmail.scpt under
 * FileEnvironment's base directory. The path therefore stays null until configure has run, and
 * setScriptSendMail can replace it.
 */
package com.rentatix.processor.mail;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.File;

public class AppleScriptMailerFactory extends CommonProcessorFactory {

	private File scriptSendMail;

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new AppleScriptMailer(this);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);

		FileEnvironment fileEnvironment = FileEnvironment.get();
		File baseDir = fileEnvironment.getBaseDir();
		scriptSendMail = new File(baseDir, "scripts/apple/osa_sendmail.scpt");
	}

	public File getScriptSendMail() {
		return scriptSendMail;
	}

	public void setScriptSendMail(File scriptSendMail) {
		this.scriptSendMail = scriptSendMail;
	}
}
