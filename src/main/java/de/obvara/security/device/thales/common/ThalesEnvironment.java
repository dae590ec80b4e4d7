/*
 * Holds the settings of the Thales device integration, keeps them in one preferences node and
 * connects them to the Thales device provider. Settings load lazily: each synchronized getter and
 * setter first calls ensureRestored, which reads the node while nothing has been restored. Setters
 * change only memory until preferencesStore writes and flushes the node. install, run after
 * construction, reloads the settings and asks the device provider for a device with the id default
 * and the configured key store id. reinstall hands a changed id to that device and then reloads
 * the key stores through refresh.
 */
package de.obvara.security.device.thales.common;

import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.thales.device.ThalesDevice;
import de.obvara.security.device.thales.device.ThalesDeviceProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.prefs.BackingStoreException;

import javax.annotation.PostConstruct;

/**
 * The settings of the Thales (nCipher) HSM integration: key store, passphrase,
 * protection, module and slot, stored in the preferences.
 */
public class ThalesEnvironment implements IPreferencesSupport {

	private static final ILogger Log = LogTools.getLogger(ThalesEnvironment.class);

	/**
	 * Replaced by each constructor call, so get returns the most recently created instance.
	 */
	private static ThalesEnvironment ACTIVE = new ThalesEnvironment();

	protected static final String PREF_KEYSTORE_ID = "keystoreid"; //$NON-NLS-1$

	protected static final String PREF_PASSPHRASE = "passphrase"; //$NON-NLS-1$

	protected static final String PREF_PROTECT = "protect"; //$NON-NLS-1$

	protected static final String PREF_MODULE = "module"; //$NON-NLS-1$

	protected static final String PREF_SLOT = "slot"; //$NON-NLS-1$

	protected static final String PREF_SHOW_IN_CERTIFICATE_STORE = "showincertificatestore"; //$NON-NLS-1$

	public static ThalesEnvironment get() {
		return ACTIVE;
	}

	private String keyStoreId;

	private Secret passphrase;

	private String protect;

	private String module;

	private String slot;

	/**
	 * True until the preferences say otherwise; preferencesRestore uses the same default.
	 */
	private boolean showInCertificateStore = true;

	private IPreferences preferences;

	/**
	 * ensureRestored reads the node only while this is false.
	 */
	private boolean restored = false;

	public ThalesEnvironment() {
		// Each new instance becomes the one get returns, replacing the instance made by the static
		// initializer.
		ACTIVE = this;
	}

	public synchronized String getKeyStoreId() {
		ensureRestored();
		return keyStoreId;
	}

	public synchronized String getModule() {
		ensureRestored();
		return module;
	}

	public synchronized Secret getPassphrase() {
		ensureRestored();
		return passphrase;
	}

	@Override
	public synchronized IPreferences getPreferences() {
		// The node is looked up once and then cached.
		if (preferences == null) {
			preferences = PreferencesFactory.get().getRoot()
					.node("com.rentatix.prefs.security.common/thales"); //$NON-NLS-1$
		}
		return preferences;
	}

	public synchronized String getProtect() {
		ensureRestored();
		return protect;
	}

	public synchronized String getSlot() {
		ensureRestored();
		return slot;
	}

	/**
	 * Not synchronized itself; every caller shown is a synchronized method, which makes the check
	 * and the restore one step.
	 */
	protected void ensureRestored() {
		if (!restored) {
			preferencesRestore();
		}
	}

	/**
	 * Restores the settings and gives the Thales device provider the device of the configured key
	 * store.
	 */
	@PostConstruct
	public void install() {
		// Reloads even if already restored, so the device gets the id currently stored in the
		// node.
		preferencesRestore();
		try {
			ThalesDeviceProvider provider = (ThalesDeviceProvider) DeviceTools
					.toDeviceProvider(ThalesDeviceProvider.class);
			// The device is created under the id default, the same id reinstall looks it up by.
			provider.createInstance(Args.createNamed("id", "default", //$NON-NLS-1$ //$NON-NLS-2$
					ThalesDeviceProvider.ARG_KEYSTOREID, getKeyStoreId()));
		} catch (ObjectCreationException | RuntimeException e) {
			Log.warn(e.getMessage(), e);
		}
	}

	public synchronized boolean isShowInCertificateStore() {
		ensureRestored();
		return showInCertificateStore;
	}

	public synchronized void preferencesRestore() {
		// Set first, so a later ensureRestored skips reading even if a read below throws.
		restored = true;
		IPreferences prefs = getPreferences();
		keyStoreId = prefs.get(PREF_KEYSTORE_ID, null);
		passphrase = PreferencesTools.getSecret(prefs, PREF_PASSPHRASE, null);
		protect = prefs.get(PREF_PROTECT, null);
		module = prefs.get(PREF_MODULE, null);
		slot = prefs.get(PREF_SLOT, null);
		showInCertificateStore = prefs.getBoolean(PREF_SHOW_IN_CERTIFICATE_STORE, true);
	}

	public synchronized void preferencesStore() {
		IPreferences prefs = getPreferences();
		// Null values remove their key instead of storing anything, so clearing a setting removes
		// it from the node.
		put(prefs, PREF_KEYSTORE_ID, keyStoreId);
		PreferencesTools.putSecret(prefs, PREF_PASSPHRASE, passphrase);
		put(prefs, PREF_PROTECT, protect);
		put(prefs, PREF_MODULE, module);
		put(prefs, PREF_SLOT, slot);
		prefs.putBoolean(PREF_SHOW_IN_CERTIFICATE_STORE, showInCertificateStore);
		// Flush writes the changes to the backing store; a failure is only logged and the caller
		// is not told.
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			Log.warn(e.getMessage(), e);
		}
	}

	protected void put(IPreferences prefs, String key, String value) {
		if (value == null) {
			prefs.remove(key);
		} else {
			prefs.put(key, value);
		}
	}

	/**
	 * Reload the key stores of the Thales devices.
	 */
	public void refresh() {
		try {
			ThalesDeviceProvider provider = (ThalesDeviceProvider) DeviceTools
					.toDeviceProvider(ThalesDeviceProvider.class);
			// The provider lookup may give null, and then nothing is reloaded.
			if (provider != null) {
				provider.refresh();
			}
		} catch (ObjectCreationException | RuntimeException e) {
			Log.warn(e.getMessage(), e);
		}
	}

	/**
	 * Apply changed settings: the device of the configured key store gets the key store set now,
	 * then the key stores are reloaded.
	 */
	public void reinstall() {
		try {
			// Finds the device install created under the id default; if there is none, only the
			// refresh below runs.
			ThalesDevice device = DeviceTools.lookupDevice((ThalesDeviceProvider) DeviceTools
					.toDeviceProvider(ThalesDeviceProvider.class), "default"); //$NON-NLS-1$
			if (device != null) {
				device.setKeyStoreId(getKeyStoreId());
			}
		} catch (ObjectCreationException | RuntimeException e) {
			Log.warn(e.getMessage(), e);
		}
		// Runs even when updating the device failed, because those errors are caught above.
		refresh();
	}

	public synchronized void setKeyStoreId(String keyStoreId) {
		ensureRestored();
		this.keyStoreId = keyStoreId;
	}

	public synchronized void setModule(String module) {
		ensureRestored();
		this.module = module;
	}

	public synchronized void setPassphrase(Secret passphrase) {
		ensureRestored();
		this.passphrase = passphrase;
	}

	public synchronized void setProtect(String protect) {
		ensureRestored();
		this.protect = protect;
	}

	public synchronized void setShowInCertificateStore(boolean showInCertificateStore) {
		ensureRestored();
		this.showInCertificateStore = showInCertificateStore;
	}

	public synchronized void setSlot(String slot) {
		ensureRestored();
		this.slot = slot;
	}

}
