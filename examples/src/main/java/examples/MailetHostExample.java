package examples;

import com.rentatix.api.embedded.mailet.StageMailet;

import de.obvara.mailet.common.CodeExitMailet;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.mailet.Mail;
import org.apache.mailet.Mailet;
import org.apache.mailet.MailetConfig;
import org.apache.mailet.MailetContext;

/**
 * Does the mail server's part for the mailets: configures and initializes the stage mailet
 * (which starts the stage headless) and a code exit mailet, hands them a mail read from a file
 * and destroys them. Usage: <code>&lt;mail.eml&gt;</code>. The code exits call the generic API
 * "Mail" (its methods declared by an instrument): the service call ("hello") is counted against the
 * licence; the error code exit calls "_OnError" with the refusal.
 */
public class MailetHostExample {

	/**
	 * The server's class loader, which the mailets extend with their jars.
	 */
	static class ServerLoader extends URLClassLoader {
		ServerLoader(ClassLoader parent) {
			super(new URL[0], parent);
		}

		@Override
		protected void addURL(URL url) {
			// Delegates unchanged. It only makes this class itself declare addURL(URL).
			super.addURL(url);
		}
	}

	/**
	 * Each interface method answers the map entry named after it, and methods without an entry
	 * answer null. getInitParameter(x) reads "param." + x. setState(s) is stored under "getState",
	 * so a later getState returns it.
	 */
	private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		return type.cast(Proxy.newProxyInstance(MailetHostExample.class.getClassLoader(), new Class[] { type },
				(p, m, a) -> {
					if (m.getName().equals("getInitParameter")) {
						return answers.get("param." + a[0]);
					}
					if (m.getName().equals("setState")) {
						return answers.put("getState", a[0]);
					}
					return answers.get(m.getName());
				}));
	}

	private static Mailet init(Mailet mailet, String name, Map<String, Object> params) throws Exception {
		params.put("getMailetName", name);
		// An empty map, so every call on the mailet context answers null.
		params.put("getMailetContext", proxy(MailetContext.class, new HashMap<>()));
		// No parameter names are listed, but getInitParameter still answers from the "param."
		// entries.
		params.put("getInitParameterNames", Collections.emptyIterator());
		mailet.init(proxy(MailetConfig.class, params));
		return mailet;
	}

	public static void main(String[] args) throws Exception {
		// Set before the mailets are initialized, so they extend this loader.
		Thread.currentThread().setContextClassLoader(new ServerLoader(MailetHostExample.class.getClassLoader()));
		Map<String, Object> stageParams = new HashMap<>();
		// Read by the mailet as getInitParameter("stage-instrument-strict-loading").
		stageParams.put("param.stage-instrument-strict-loading", "false");
		Mailet stage = init(new StageMailet(), "stage", stageParams);
		Map<String, Object> exitParams = new HashMap<>();
		String api = "Packages.com.rentatix.api.GenericAPITools.getGenericAPI('Mail')";
		exitParams.put("param.serviceFunctor", "<exit type='javascript'>" + api + ".invoke('hello', args)</exit>");
		exitParams.put("param.errorFunctor", "<exit type='javascript'>" + api + ".invoke('_OnError', args)</exit>");
		Mailet exit = init(new CodeExitMailet(), "exit", exitParams);

		MimeMessage message;
		try (InputStream in = new FileInputStream(args[0])) {
			message = new MimeMessage(Session.getInstance(new Properties()), in);
		}
		Map<String, Object> state = new HashMap<>();
		state.put("getMessage", message);
		state.put("getName", "mail-1");
		state.put("getState", Mail.DEFAULT);
		state.put("getRecipients", Collections.emptyList());
		Mail mail = proxy(Mail.class, state);
		System.out.println("in:  '" + message.getSubject() + "' from " + message.getFrom()[0]);
		// The stage mailet sees the mail first; the code exit mailet then gets the same mail and
		// state.
		stage.service(mail);
		exit.service(mail);
		// Shows the state the mailets stored through setState, or Mail.DEFAULT if none did.
		System.out.println("out: '" + message.getSubject() + "' state " + mail.getState());
		// Destroyed in reverse order of init; the stage goes last, since the exits call its API.
		exit.destroy();
		stage.destroy();
	}

}
