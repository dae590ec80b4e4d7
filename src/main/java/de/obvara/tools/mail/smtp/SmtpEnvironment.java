/*
 * Holds the SMTP settings in fields with built-in defaults, reads them from and writes them to the
 * preferences node, and keeps the password apart as a secret of the SecurityEnvironment. get()
 * builds the shared instance once and restores it from storage. Other instances keep the defaults
 * until preferencesRestore is called. preferencesStore writes every field, removing keys whose
 * value is null, and then makes the shared instance reload, so settings edited on a separate
 * instance reach it. createGateway copies the current fields into a new SmtpGateway.
 */
package de.obvara.tools.mail.smtp;

import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * The SMTP settings of the program (server, login, sender, timeouts), kept in the preferences
 * node {@value #PREFERENCES_NAME}; the password is kept as secret of the
 * {@link SecurityEnvironment}. {@link #get()} is the stored configuration; a new instance is a
 * configuration of its own that is only stored on {@link #preferencesStore()}.
 */
public class SmtpEnvironment implements IPreferencesSupport {

	public static final String PREFERENCES_NAME = "de.obvara.prefs.mail.smtp";

	protected static final String SECRET_PASSWORD = "smtp/password";

	private static final String PREF_HOST = "host";

	private static final String PREF_PORT = "port";

	private static final String PREF_PROTOCOL = "protocol";

	private static final String PREF_SSL = "ssl";

	private static final String PREF_USER = "user";

	private static final String PREF_SENDER = "sender";

	private static final String PREF_TIMEOUT = "timeout";

	private static final String PREF_CONNECTIONTIMEOUT = "connectionTimeout";

	private static SmtpEnvironment instance;

	private IPreferences preferences;

	private String smtpHost = "localhost";

	private int smtpPort = 25;

	private String smtpProtocol = SmtpGateway.PROTOCOL_SMTP;

	private boolean smtpSsl = false;

	private String smtpUser;

	private Secret smtpPassword;

	private String smtpSender;

	private long smtpTimeout = 60000;

	private long smtpConnectionTimeout = 30000;

	/**
	 * The instance is restored before it is published, and under the class lock, so no caller sees
	 * it with defaults only.
	 */
	public static synchronized SmtpEnvironment get() {
		if (instance == null) {
			SmtpEnvironment environment = new SmtpEnvironment();
			environment.preferencesRestore();
			instance = environment;
		}
		return instance;
	}

	/**
	 * A gateway configured with these settings.
	 */
	public SmtpGateway createGateway() {
		SmtpGateway gateway = new SmtpGateway();
		gateway.setHost(getSmtpHost());
		gateway.setPort(getSmtpPort());
		gateway.setProtocol(getSmtpProtocol());
		gateway.setSsl(isSmtpSsl());
		gateway.setDefaultSender(getSmtpSender());
		gateway.setTimeout((int) getSmtpTimeout());
		gateway.setConnectionTimeout((int) getSmtpConnectionTimeout());
		// getSmtpPassword never yields null, so the gateway always gets a Secret, EMPTY when none
		// is set.
		gateway.authenticate(getSmtpUser(), getSmtpPassword());
		return gateway;
	}

	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			// The node is looked up on first use and then cached for later restores and stores.
			preferences = PreferencesFactory.get().getRoot().node(PREFERENCES_NAME);
		}
		return preferences;
	}

	public long getSmtpConnectionTimeout() {
		return smtpConnectionTimeout;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public Secret getSmtpPassword() {
		// A null password reads as Secret.EMPTY.
		return smtpPassword == null ? Secret.EMPTY : smtpPassword;
	}

	public int getSmtpPort() {
		return smtpPort;
	}

	public String getSmtpProtocol() {
		return smtpProtocol;
	}

	public String getSmtpSender() {
		return smtpSender;
	}

	public long getSmtpTimeout() {
		return smtpTimeout;
	}

	public String getSmtpUser() {
		return smtpUser;
	}

	public boolean isSmtpSsl() {
		return smtpSsl;
	}

	/**
	 * A missing or unparsable value keeps the default. For example, " 587 " gives 587, while "abc"
	 * keeps 25.
	 */
	private static int parseInt(String value, int defaultValue) {
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static long parseLong(String value, long defaultValue) {
		try {
			return value == null ? defaultValue : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Reads the settings from the preferences (missing values keep their defaults).
	 */
	public void preferencesRestore() {
		IPreferences prefs = getPreferences();
		smtpHost = prefs.get(PREF_HOST, smtpHost);
		// Reading with a null default lets parseInt tell a missing key apart from a stored value.
		smtpPort = parseInt(prefs.get(PREF_PORT, null), smtpPort);
		smtpProtocol = prefs.get(PREF_PROTOCOL, smtpProtocol);
		// Boolean.parseBoolean gives true only for "true" in any case; any other stored text turns
		// SSL off.
		smtpSsl = Boolean.parseBoolean(prefs.get(PREF_SSL, String.valueOf(smtpSsl)));
		smtpUser = prefs.get(PREF_USER, smtpUser);
		smtpSender = prefs.get(PREF_SENDER, smtpSender);
		smtpTimeout = parseLong(prefs.get(PREF_TIMEOUT, null), smtpTimeout);
		smtpConnectionTimeout = parseLong(prefs.get(PREF_CONNECTIONTIMEOUT, null),
				smtpConnectionTimeout);
		// Without a stored secret the password becomes Secret.EMPTY rather than keeping an earlier
		// value.
		Secret secret = SecurityEnvironment.get().getSecret(SECRET_PASSWORD);
		smtpPassword = secret == null ? Secret.EMPTY : secret;
	}

	/**
	 * Writes the settings to the preferences and the password to the secret store.
	 */
	public void preferencesStore() {
		IPreferences prefs = getPreferences();
		put(prefs, PREF_HOST, smtpHost);
		put(prefs, PREF_PORT, String.valueOf(smtpPort));
		put(prefs, PREF_PROTOCOL, smtpProtocol);
		put(prefs, PREF_SSL, String.valueOf(smtpSsl));
		put(prefs, PREF_USER, smtpUser);
		put(prefs, PREF_SENDER, smtpSender);
		put(prefs, PREF_TIMEOUT, String.valueOf(smtpTimeout));
		put(prefs, PREF_CONNECTIONTIMEOUT, String.valueOf(smtpConnectionTimeout));
		// A failed flush is ignored; the values stay in the preferences node.
		try {
			prefs.flush();
		} catch (Exception e) {
			// kept in memory; written with the next flush
		}
		// The password never goes into the preferences node, only into the secret store under
		// SECRET_PASSWORD.
		SecurityEnvironment.get().setSecret(SECRET_PASSWORD, getSmtpPassword(), true);
		// Uses the same class lock as get(). The shared instance reloads so it reflects what this
		// instance stored; storing the shared instance itself needs no reload.
		synchronized (SmtpEnvironment.class) {
			if (instance != null && instance != this) {
				instance.preferencesRestore();
			}
		}
	}

	private static void put(IPreferences prefs, String key, String value) {
		// A null value removes the key. For example, with smtpUser null the "user" key is removed,
		// and a later restore keeps the field's current value.
		if (value == null) {
			prefs.remove(key);
		} else {
			prefs.put(key, value);
		}
	}

	public void setSmtpConnectionTimeout(long smtpConnectionTimeout) {
		this.smtpConnectionTimeout = smtpConnectionTimeout;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public void setSmtpPassword(Secret smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}

	public void setSmtpProtocol(String smtpProtocol) {
		this.smtpProtocol = smtpProtocol;
	}

	public void setSmtpSender(String smtpSender) {
		this.smtpSender = smtpSender;
	}

	public void setSmtpSsl(boolean smtpSsl) {
		this.smtpSsl = smtpSsl;
	}

	public void setSmtpTimeout(long smtpTimeout) {
		this.smtpTimeout = smtpTimeout;
	}

	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}
}
