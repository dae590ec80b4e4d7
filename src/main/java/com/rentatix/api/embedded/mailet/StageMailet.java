/*
 * Runs a headless CommonStage container inside the mail server: init configures and launches it
 * through a ContainerBuilder, and destroy shuts it down. Optional init parameters set the base,
 * profile, working and temp directories and the configuration file, each resolved against the
 * mailet environment's base directory when relative. Strict instrument loading defaults to true,
 * and SAR-INF/stage_ext/instruments under the base directory is always added as an instrument
 * search path.
 */
package com.rentatix.api.embedded.mailet;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.mailet.common.ClassLoaderExtensionMailet;
import de.obvara.mailet.common.MailetEnvironment;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.ConverterException;
import de.obvara.tools.string.StringTools;

import java.io.File;

import javax.mail.MessagingException;

import org.apache.mailet.MailetConfig;

public class StageMailet extends ClassLoaderExtensionMailet {

	private static final String ADDITIONAL_INSTRUMENT_SEARCHPATH = "SAR-INF/stage_ext/instruments";

	private ContainerBuilder builder;

	@Override
	public void destroy() {
		super.destroy();
		if (builder != null) {
			// Clearing the builder after shutdown makes a second destroy, or one after a failed
			// init before the builder existed, do nothing.
			builder.shutdown();
			builder = null;
		}
	}

	@Override
	public void init() throws MessagingException {
		super.init();
		MailetConfig config = getMailetConfig();
		File baseDir = MailetEnvironment.get().getFileEnvironment().getBaseDir();
		builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		// arrange container options
		String sBasedir = config.getInitParameter("stage-basedir");
		if (!StringTools.isEmpty(sBasedir)) {
			File file = new File(sBasedir);
			// A relative value such as "stage" becomes baseDir/stage; an absolute path is kept,
			// and the same rule applies to the four parameters below.
			if (!file.isAbsolute()) {
				file = new File(baseDir, sBasedir);
			}
			builder.setBaseDir(file);
		}
		String sProfileDir = config.getInitParameter("stage-profiledir");
		if (!StringTools.isEmpty(sProfileDir)) {
			File file = new File(sProfileDir);
			if (!file.isAbsolute()) {
				file = new File(baseDir, sProfileDir);
			}
			builder.setProfileDir(file);
		}
		String sWorkDir = config.getInitParameter("stage-workdir");
		if (!StringTools.isEmpty(sWorkDir)) {
			File file = new File(sWorkDir);
			if (!file.isAbsolute()) {
				file = new File(baseDir, sWorkDir);
			}
			builder.setWorkingDir(file);
		}
		String sTempDir = config.getInitParameter("stage-tempdir");
		if (!StringTools.isEmpty(sTempDir)) {
			File file = new File(sTempDir);
			if (!file.isAbsolute()) {
				file = new File(baseDir, sTempDir);
			}
			builder.setTempDir(file);
		}
		String sConfig = config.getInitParameter("stage-config");
		if (!StringTools.isEmpty(sConfig)) {
			File file = new File(sConfig);
			if (!file.isAbsolute()) {
				file = new File(baseDir, sConfig);
			}
			builder.setConfigurationFile(file);
		}
		String sQuit = config.getInitParameter("stage-instrument-strict-loading");
		// Strict loading stays true when the parameter is missing or cannot be converted to a
		// boolean.
		boolean bQuit = true;
		if (!StringTools.isEmpty(sQuit)) {
			try {
				bQuit = Converter.asBoolean(sQuit);
			} catch (ConverterException ex) {
				// invalid value, keep the default
			}
		}
		builder.setInstrumentStrictLoading(bQuit);
		// start container headless
		builder.selectLaunchHeadless();
		// be sure to see additionally provided instruments
		builder.addInstrumentSearchPath(new File(baseDir, ADDITIONAL_INSTRUMENT_SEARCHPATH).getAbsolutePath());
		try {
			builder.launch();
		} catch (Exception e) {
			// Any launch failure surfaces as a MessagingException, so the mailet fails to
			// initialise; the builder remains set and destroy still shuts it down.
			throw new MessagingException("launching failed", e);
		}
	}
}
