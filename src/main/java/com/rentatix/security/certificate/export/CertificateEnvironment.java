/*
 * Remembers the folders last used for loading and saving certificates. Each folder is stored under
 * the use key "load" or "save" within one shared context. When nothing is remembered yet, the
 * absolute base directory of the file environment is offered instead.
 */
package com.rentatix.security.certificate.export;

import com.rentatix.application.common.LocatorUseMemory;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

/**
 * The certificate exporter environment.
 * 
 */
public class CertificateEnvironment {
	final static private CertificateEnvironment INSTANCE = new CertificateEnvironment();

	/**
	 * Context passed with every use key of this class, so its "load" and "save" entries are stored
	 * apart from other entries in the same memory.
	 */
	final public static String LOCATOR_RECENTCONTEXT = "com.rentatix.security.certificate";

	static public CertificateEnvironment get() {
		return INSTANCE;
	}

	protected CertificateEnvironment() {
		super();
	}

	public String getRecentLoadLocation() {
		return getRecentLocation("load");
	}

	/**
	 * When the memory holds no location for the key, this falls back to the base directory path,
	 * so callers get a folder before anything was ever saved.
	 */
	public String getRecentLocation(String useKey) {
		String value = LocatorUseMemory.get().getLocation(useKey,
				LOCATOR_RECENTCONTEXT);
		if (value == null) {
			value = FileEnvironment.get().getBaseDir().getAbsolutePath();
		}
		return value;
	}

	public String getRecentSaveLocation() {
		return getRecentLocation("save");
	}

	public void setRecentLoadLocation(String location) {
		setRecentLocation("load", location);
	}

	public void setRecentLocation(String useKey, ILocator locator) {
		LocatorUseMemory.get().setLocator(useKey, LOCATOR_RECENTCONTEXT,
				locator);
	}

	/**
	 * Wraps the plain path in a FileLocator before storing it.
	 */
	public void setRecentLocation(String useKey, String location) {
		setRecentLocation(useKey, new FileLocator(location));
	}

	public void setRecentSaveLocation(String location) {
		setRecentLocation("save", location);
	}
}
