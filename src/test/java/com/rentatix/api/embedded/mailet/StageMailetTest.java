package com.rentatix.api.embedded.mailet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.mailet.common.ClassLoaderExtensionMailet;
import de.obvara.mailet.common.CodeExitMailet;
import de.obvara.mailet.common.MailetEnvironment;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.environment.file.StandardFileEnvironment;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.mailet.Mail;
import org.apache.mailet.MailetConfig;
import org.apache.mailet.MailetContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plays the mail server's part: configures and initializes the mailets, hands them a mail built
 * with javax.mail, and destroys them. The stage mailet starts the stage headless with the
 * instruments of its archive; the code exit mailet's service call ends in the licence refusal,
 * which its error code exit writes into the mail.
 */
class StageMailetTest {

	/**
	 * The server's class loader, which the mailets extend.
	 */
	static class ServerLoader extends URLClassLoader {
		/**
		 * Starts with no URLs, so after a test getURLs() shows only what a mailet added.
		 */
		ServerLoader(ClassLoader parent) {
			super(new URL[0], parent);
		}

		/**
		 * Declares addURL on this class itself, still protected; the anonymous subclass in the
		 * second test only inherits it.
		 */
		@Override
		protected void addURL(URL url) {
			super.addURL(url);
		}
	}

	/**
	 * Unknown parameter names give null, as getInitParameter does on a real server; the context
	 * proxy returns null for every call.
	 */
	private static MailetConfig config(String name, Map<String, String> params) {
		MailetContext context = (MailetContext) Proxy.newProxyInstance(StageMailetTest.class.getClassLoader(),
				new Class[] { MailetContext.class }, (p, m, a) -> null);
		return (MailetConfig) Proxy.newProxyInstance(StageMailetTest.class.getClassLoader(),
				new Class[] { MailetConfig.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getInitParameter":
						return params.get(a[0]);
					case "getInitParameterNames":
						return params.keySet().iterator();
					case "getMailetContext":
						return context;
					case "getMailetName":
						return name;
					default:
						return null;
					}
				});
	}

	/**
	 * Each call builds its own state map, so setState on one mail is seen by later getState calls
	 * on that same proxy only.
	 */
	private static Mail mail(MimeMessage message) {
		Map<String, Object> state = new HashMap<>();
		return (Mail) Proxy.newProxyInstance(StageMailetTest.class.getClassLoader(), new Class[] { Mail.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getMessage":
						return message;
					case "getName":
						return "mail-1";
					case "getState":
						return state.getOrDefault("state", Mail.DEFAULT);
					case "setState":
						return state.put("state", a[0]);
					case "getRecipients":
						return Collections.emptyList();
					// Identity-based hashCode and equals let the proxy be used as a key in
					// hash-based collections.
					case "hashCode":
						return System.identityHashCode(p);
					case "equals":
						return p == a[0];
					case "toString":
						return "mail-1";
					default:
						return null;
					}
				});
	}

	@Test
	void mailServerRunsStageAndCodeExitMailets(@TempDir Path dir) throws Exception {
		// Declares an ArrayList bean named mailetProbe; finding it at the assertion after init
		// shows the stage installed this instrument.
		Path instrument = Files.createDirectories(dir.resolve("SAR-INF/stage_ext/instruments/test.mailet"));
		Files.writeString(instrument.resolve("instrument.xml"),
				"<instrument id='test.mailet'><extension point='de.obvara.claptz.beans'>"
						+ "<object bean-id='mailetProbe' class='java.util.ArrayList'/>"
						+ "</extension></instrument>");
		MailetEnvironment.get().setFileEnvironment(new StandardFileEnvironment(dir.toFile(),
				dir.resolve("profile").toFile(), dir.toFile(), dir.toFile()));
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		// Restored in the outer finally, so a failing test does not leave ServerLoader on the
		// thread.
		thread.setContextClassLoader(new ServerLoader(previous));
		try {
			Map<String, String> params = new HashMap<>();
			params.put("stage-profiledir", "profile");
			params.put("stage-instrument-strict-loading", "false");
			StageMailet stageMailet = new StageMailet();
			stageMailet.init(config("stage", params));
			try {
				assertNotNull(BeanContainer.get().lookupBean("mailetProbe", Object.class));

				Map<String, String> exitParams = new HashMap<>();
				// The exit script sees the mail as _mail and the caught exception as _exception;
				// the subject it sets is what the assertions read.
				exitParams.put("errorFunctor", "<exit type='javascript'><![CDATA["
						+ "_mail.getMessage().setSubject('refused: ' + _exception.getMessage())]]></exit>");
				CodeExitMailet exitMailet = new CodeExitMailet();
				exitMailet.init(config("exit", exitParams));

				MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
				message.setFrom(new InternetAddress("sender@localhost"));
				message.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress("stage@localhost"));
				message.setSubject("sign this");
				message.setText("hello");
				Mail mail = mail(message);
				stageMailet.service(mail);
				exitMailet.service(mail);
				assertTrue(message.getSubject().startsWith("refused: "), message.getSubject());
				assertTrue(message.getSubject().contains("licen"), message.getSubject());
				// The proxy returns Mail.DEFAULT until setState is called, so this passes only if
				// neither mailet moved the mail to another state.
				assertEquals(Mail.DEFAULT, mail.getState());
				exitMailet.destroy();
			} finally {
				// In a finally block, so the stage is torn down even when an assertion fails.
				stageMailet.destroy();
			}
			// After destroy the container may be gone or simply no longer hold the bean; the null
			// check accepts both.
			assertNull(BeanContainer.get() == null ? null : BeanContainer.get().lookupBean("mailetProbe", Object.class));
		} finally {
			thread.setContextClassLoader(previous);
		}
	}

	/**
	 * The server's loader may be a subclass that inherits addURL: the mailet still adds the
	 * configured classpath to it.
	 */
	@Test
	void classpathIsAddedToLoaderInheritingAddURL(@TempDir Path dir) throws Exception {
		// Created before init: Path.toUri ends an existing directory's URI with a slash, and the
		// expected URL must match that form.
		Path lib = Files.createDirectories(dir.resolve("lib"));
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		URLClassLoader loader = new ServerLoader(previous) {
		};
		thread.setContextClassLoader(loader);
		try {
			Map<String, String> params = new HashMap<>();
			params.put("classpath-base", dir.toString());
			// Relative to classpath-base, so it resolves to dir/lib.
			params.put("classpath", "lib");
			new ClassLoaderExtensionMailet().init(config("extension", params));
			// Exactly one URL, so the mailet added the entry once, to this loader.
			assertArrayEquals(new URL[] { lib.toUri().toURL() }, loader.getURLs());
		} finally {
			thread.setContextClassLoader(previous);
		}
	}

}
