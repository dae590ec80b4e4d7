/*
 * Holds the PKCS#11 integration state for the application: the module list kept in the module
 * registry, two flags read from preferences, and a lazily created certificate provider and group
 * node. install restores the module descriptors and flags from a preferences node and registers
 * the certificate provider; uninstall writes them back and clears the registry. Other classes
 * reach the current instance through the static get, and the preference page and certificate
 * classes read the two flags from it on each use.
 */
package de.obvara.stage.security.device.pkcs11.common;

import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.security.certificate.provider.CertificateProviderRegistry;
import de.obvara.security.device.pkcs11.common.IPKCS11ModuleRegistry;
import de.obvara.security.device.pkcs11.common.ModuleDescriptor;
import de.obvara.security.device.pkcs11.common.PKCS11ModuleRegistry;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class PKCS11Environment implements IPreferencesSupport,
		IPreferencesSyncher {

	/**
	 * Created eagerly so get never returns null; the constructor below makes each newly built
	 * instance the one get returns from then on.
	 */
	private static PKCS11Environment ACTIVE = new PKCS11Environment();

	public static PKCS11Environment get() {
		return ACTIVE;
	}

	private static Method GetInstance;

	private static Object[] GetInstanceParameters;

	private static final ILogger Log = PACKAGE.Log;

	protected static final String PREF_INTEGRATE_CERTIFICATES = "integratecertificates"; //$NON-NLS-1$

	protected static final String PREF_SHOW_IN_CERTIFICATE_STORE = "showincertificatestore"; //$NON-NLS-1$

	public static final String PREFS_MODULES = "modules"; //$NON-NLS-1$

	private PKCS11CertificateProvider certificateProvider;

	private boolean integrateCertificates;

	private ICertificateNode certificateGroupNode;

	private IPreferences preferences;

	private boolean showInCertificateStore;

	public PKCS11Environment() {
		ACTIVE = this;
	}

	public void addMessage(String message) {
		Reporter.get().reportMessage("PKCS#11", message, //$NON-NLS-1$
				0);
	}

	protected IPreferences createPreferences() {
		String preferenceNode = getPreferencesName();
		return PreferencesFactory.get().getRoot().node(preferenceNode);
	}

	/**
	 * Built once with the shared provider, named "PKCS#11" and marked immutable; synchronized so
	 * concurrent callers get the same node.
	 */
	public synchronized ICertificateNode getCertificateGroupNode() {
		if (certificateGroupNode == null) {
			certificateGroupNode = new CertificateProviderGroupNode(
					getCertificateProvider());
			certificateGroupNode.setName("PKCS#11"); //$NON-NLS-1$
			((CertificateProviderGroupNode) certificateGroupNode)
					.setImmutable(true);
		}
		return certificateGroupNode;
	}

	protected synchronized PKCS11CertificateProvider getCertificateProvider() {
		if (certificateProvider == null) {
			certificateProvider = new PKCS11CertificateProvider();
		}
		return certificateProvider;
	}

	public List<ModuleDescriptor> getModuleDescriptors() {
		return PKCS11ModuleRegistry.get().getModules();
	}

	@Override
	public final IPreferences getPreferences() {
		// Created on first use and reused after that.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.rentatix.prefs.security.common/pkcs11"; //$NON-NLS-1$
	}

	@PostConstruct
	public void install() {
		// Restoring first sets integrateCertificates before the provider is registered and can be
		// asked for certificates.
		preferencesRestore();
		CertificateProviderRegistry.get().registerCertificateProvider(
				getCertificateProvider());
	}

	public boolean isIntegrateCertificates() {
		return integrateCertificates;
	}

	public boolean isShowInCertificateStore() {
		return showInCertificateStore;
	}

	/**
	 * Parse the module descriptors given in preferences and create corresponding
	 * ModuleDescriptor instances.
	 */
	protected List<ModuleDescriptor> parseDescriptors(IPreferences prefs) {
		List<ModuleDescriptor> result = new ArrayList<ModuleDescriptor>();
		try {
			String[] names = prefs.childrenNames();
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				IPreferences childPrefs = prefs.node(name);
				ModuleDescriptor descriptor = new ModuleDescriptor();
				descriptor.setName(name);
				descriptor.setModulePath(childPrefs.get("module")); //$NON-NLS-1$
				descriptor.setAutoRefresh(childPrefs.getBoolean("autorefresh", //$NON-NLS-1$
						false));
				result.add(descriptor);
			}
		} catch (BackingStoreException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return result;
	}

	public void preferencesRestore() {
		// This getPreferences call also initialises the preferences field that the next two
		// statements read directly.
		setModuleDescriptors(parseDescriptors(getPreferences().node(
				PREFS_MODULES)));
		integrateCertificates = preferences
				.getBoolean(PREF_INTEGRATE_CERTIFICATES, true);
		showInCertificateStore = preferences.getBoolean(
				PREF_SHOW_IN_CERTIFICATE_STORE, true);
	}

	public void preferencesStore() {
		// Reads the preferences field directly, so a getPreferences call, such as the one in
		// preferencesRestore, must have run first.
		preferences.putBoolean(PREF_INTEGRATE_CERTIFICATES,
				isIntegrateCertificates());
		preferences.putBoolean(PREF_SHOW_IN_CERTIFICATE_STORE,
				isShowInCertificateStore());
		IPreferences prefs = getPreferences().node(PREFS_MODULES);
		serializeDescriptors(getModuleDescriptors(), prefs);
	}

	/**
	 * Serialize the module descriptions into preferences.
	 */
	protected void serializeDescriptors(List<ModuleDescriptor> descriptors,
			IPreferences preferences) {
		try {
			// Existing keys and child nodes are removed first so modules deleted from the list do
			// not remain stored. For example, stored children "a" and "b" with a list holding only
			// "b" leave just "b".
			preferences.clear();
			IPreferences[] childrenNodes = preferences.children();
			for (IPreferences preferences2 : childrenNodes) {
				preferences2.removeNode();
			}
			for (Iterator iterator = descriptors.iterator(); iterator.hasNext();) {
				ModuleDescriptor descriptor = (ModuleDescriptor) iterator
						.next();
				// The descriptor name is the child node name, so two descriptors with the same
				// name share one node and the later one's values remain.
				IPreferences childPrefs = preferences.node(descriptor.getName());
				childPrefs.put("module", descriptor.getModulePath()); //$NON-NLS-1$
				childPrefs
						.put("autorefresh", descriptor.isAutoRefresh()); //$NON-NLS-1$
			}
		} catch (BackingStoreException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	public void setIntegrateCertificates(boolean integrateCertificates) {
		// The setters change only the in-memory flag; the value is saved on the next
		// preferencesStore.
		if (this.integrateCertificates == integrateCertificates) {
			return;
		}
		this.integrateCertificates = integrateCertificates;
	}

	protected void setModuleDescriptors(List<ModuleDescriptor> descriptors) {
		IPKCS11ModuleRegistry registry = PKCS11ModuleRegistry.get();
		// The registry is emptied before registering, so it ends up holding exactly the given
		// descriptors in list order.
		registry.clear();
		for (ModuleDescriptor moduleDescriptor : descriptors) {
			registry.registerModule(moduleDescriptor);
		}
	}

	public void setShowInCertificateStore(boolean showInCertificateStore) {
		if (this.showInCertificateStore == showInCertificateStore) {
			return;
		}
		this.showInCertificateStore = showInCertificateStore;
	}

	@PreDestroy
	public void uninstall() {
		// Stores before clearing, because preferencesStore reads the module list from the
		// registry.
		preferencesStore();
		PKCS11ModuleRegistry.get().clear();
	}

}
