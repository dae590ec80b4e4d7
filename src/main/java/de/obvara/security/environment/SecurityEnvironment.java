/*
 * Keeps secrets in memory under string keys and mirrors those marked for storing into a
 * preferences node, so they outlast a restart while session-only ones do not. setSecret,
 * clearSecret and clearSecrets each update the map, rewrite the stored entries and flush. install
 * restores stored secrets and uninstall writes them back. A static instance, replaced by each new
 * construction, is reached through get, and the password provider is looked up lazily from the
 * bean container unless set.
 */
package de.obvara.security.environment;

import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.prefs.BackingStoreException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class SecurityEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {
	/**
	 * Pairs a secret with its store flag: true means it is written to preferences, false means it
	 * lives only in memory.
	 */
	static class CachedSecret {
		private Secret value;

		private boolean store;

		public CachedSecret(Secret value, boolean store) {
			super();
			this.value = value;
			this.store = store;
		}

		public Secret getValue() {
			return value;
		}

		public boolean isStore() {
			return store;
		}

	}

	protected static final String PREFS_SECRET = "secret"; //$NON-NLS-1$

	protected static final String PREFS_ID = "id"; //$NON-NLS-1$

	protected static final String PREFS_SECRETS = "secrets"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Created at class load, so get does not return null.
	 */
	private static SecurityEnvironment ACTIVE = new SecurityEnvironment();

	public static SecurityEnvironment get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	private IPasswordProvider passwordProvider;

	private Map<String, CachedSecret> secrets;

	public SecurityEnvironment() {
		super();
		passwordProvider = null;
		secrets = new HashMap<String, CachedSecret>();
		// the latest created instance wins...
		ACTIVE = this;
	}

	protected void basicClearSecret(String key) {
		secrets.remove(key);
	}

	protected void basicClearSecrets() {
		secrets.clear();
	}

	protected CachedSecret basicGetSecret(String key) {
		return secrets.get(key);
	}

	protected void basicSetSecret(String key, Secret secret, boolean store) {
		secrets.put(key, new CachedSecret(secret, store));
	}

	public void clearSecret(String key) {
		basicClearSecret(key);
		preferencesStore();
		try {
			// Flush failures are ignored, so the in-memory change holds even if it never reaches
			// the backing store.
			getPreferences().flush();
		} catch (BackingStoreException e) {
			// ignore
		}
	}

	public void clearSecrets() {
		basicClearSecrets();
		preferencesStore();
		try {
			getPreferences().flush();
		} catch (BackingStoreException e) {
			// ignore
		}
	}

	protected IPreferences createPreferences() {
		String preferencesName = getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences preferences = root.node(preferencesName);
		return preferences;
	}

	/**
	 * The looked-up provider is cached; if the bean container returns null, the lookup repeats on
	 * the next call.
	 */
	public synchronized IPasswordProvider getPasswordProvider() {
		if (passwordProvider == null) {
			passwordProvider = (IPasswordProvider) BeanContainer.get().lookupBean(
					"passwordProvider", IPasswordProvider.class); //$NON-NLS-1$
		}
		return passwordProvider;
	}

	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.common"; //$NON-NLS-1$
	}

	/**
	 * Returns Secret.EMPTY rather than null when the key is absent or its value is null.
	 */
	public Secret getSecret(String key) {
		SecurityEnvironment.CachedSecret secret = basicGetSecret(key);
		if (secret == null) {
			return Secret.EMPTY;
		}
		if (secret.getValue() == null) {
			return Secret.EMPTY;
		}
		return secret.getValue();
	}

	@PostConstruct
	public void install() {
		preferencesRestore();
	}

	public boolean isSecretCachedPersistent(String key) {
		SecurityEnvironment.CachedSecret secret = basicGetSecret(key);
		if (secret == null) {
			return false;
		}
		return secret.isStore();
	}

	/**
	 * Both this and isSecretCachedPersistent return false for an unknown key.
	 */
	public boolean isSecretCachedSession(String key) {
		SecurityEnvironment.CachedSecret secret = basicGetSecret(key);
		if (secret == null) {
			return false;
		}
		return !secret.isStore();
	}

	/**
	 * Each stored child is loaded back with store set to true; an exception stops the loop and is
	 * logged, keeping the entries already loaded.
	 */
	public void preferencesRestore() {
		IPreferences prefs = getPreferences().node(PREFS_SECRETS);
		try {
			IPreferences[] children = prefs.children();
			for (int i = 0; i < children.length; i++) {
				IPreferences child = children[i];
				String key = child.get(PREFS_ID);
				Secret secret = PreferencesTools.getSecret(child, PREFS_SECRET,
						Secret.EMPTY);
				basicSetSecret(key, secret, true);
			}
		} catch (Exception e) {
			Log.log(Level.WARN, "could not read secret from preferences", new Object[] { e }); //$NON-NLS-1$
		}
	}

	/**
	 * Writes persistent secrets to children entry_0, entry_1 and so on, each holding its key under
	 * id, then removes every other child: with two of three secrets persistent, entry_0 and
	 * entry_1 are written and an older entry_2 is deleted. Numbering follows HashMap order, so a
	 * key may change node between stores, and restore reads the id instead.
	 */
	public void preferencesStore() {
		IPreferences prefs = getPreferences().node(PREFS_SECRETS);
		int i = 0;
		Set keys = new HashSet();
		for (Iterator iterator = secrets.entrySet().iterator(); iterator
				.hasNext();) {
			Entry entry = (Entry) iterator.next();
			CachedSecret secret = (CachedSecret) entry.getValue();
			if (!secret.isStore()) {
				continue;
			}
			String nodeName = "entry_" + i++; //$NON-NLS-1$
			keys.add(nodeName);
			IPreferences child = prefs.node(nodeName);
			child.put(PREFS_ID, (String) entry.getKey());
			PreferencesTools.putSecret(child, PREFS_SECRET, secret.getValue());
		}
		try {
			String[] childrenNames = prefs.childrenNames();
			for (int j = 0; j < childrenNames.length; j++) {
				String nodeName = childrenNames[j];
				if (!keys.contains(nodeName)) {
					prefs.node(nodeName).removeNode();
				}
			}
		} catch (BackingStoreException e) {
			// ignore
		}
	}

	public synchronized void setPasswordProvider(
			IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	public void setSecret(String key, Secret value, boolean store) {
		basicSetSecret(key, value, store);
		preferencesStore();
		try {
			getPreferences().flush();
		} catch (BackingStoreException e) {
			// ignore
		}
	}

	@PreDestroy
	public void uninstall() {
		preferencesStore();
	}

}
