/*
 * Keeps a named group of CRLs under one locator, plus a permissions setting read from and written
 * to a container.xml child. Loading reads the config first and then treats each subdirectory of
 * the locator as one CRL. Saving writes the config and then asks each CRL to save itself.
 * createFromLocator loads from disk at once, while createNew starts empty and reads nothing until
 * load is called.
 */
package de.obvara.security.crl.common;

import de.obvara.security.crl.ICRL;
import de.obvara.security.crl.ICRLContainer;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.infoset.DocumentTools;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IDocument;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A CRLContainer allows to group CRLs and associate additional attributes (like
 * modification permissions) to this group of CRL collections.
 * 
 * 
 */
public class CRLContainer implements ICRLContainer {
	/**
	 * Lives next to the CRL subdirectories, but loadCRLs skips it because its filter only accepts
	 * directories.
	 */
	private static final String NAME_CONFIG_FILE = "container.xml";

	private static final String ELEM_CONTAINER = "container";

	private static final String ELEM_PERMISSIONS = "permissions";

	static private ILogger Log = PACKAGE.Log;

	/**
	 * A factory method to create a container for a locator that is already
	 * loaded.
	 * 
	 * @param locator
	 * 
	 * @return A loaded {@link CRLContainer}.
	 * @throws IOException
	 */
	static public CRLContainer createFromLocator(ILocator locator)
			throws IOException {
		CRLContainer container = new CRLContainer(locator);
		// A malformed config aborts the load with an IOException, while a broken CRL directory is
		// only logged and skipped.
		container.load();
		return container;
	}

	/**
	 * A factory method to create a new {@link CRLContainer} from scratch. No
	 * data is read from the file system.
	 * 
	 * @param locator
	 * 
	 * @return A new {@link CRLContainer}.
	 */
	static public CRLContainer createNew(ILocator locator) {
		return new CRLContainer(locator);
	}

	/** The collection of CRLs owned by this container. */
	private List crls = new ArrayList();

	/** The file system attributes allowing permissions override. */
	private Permissions permissions;

	/** the locator of the container. */
	private ILocator locator;

	protected CRLContainer(ILocator locator) {
		super();
		this.locator = locator;
	}

	public boolean containsCRL(ICRL crl) {
		if (crl == null) {
			return false;
		}
		for (Iterator iterator = crls.iterator(); iterator.hasNext();) {
			ICRL current = (ICRL) iterator.next();
			// Compares by identity, so an equal but distinct CRL instance counts as absent, and
			// removeCRL then does nothing.
			if (current == crl) {
				return true;
			}
		}
		return false;
	}

	public boolean containsName(String name) {
		return getCRL(name) != null;
	}

	public ICRL createCRL(String name) {
		// A null name gets the first free one in the order "default", "default(1)", "default(2)";
		// for example, if "default" and "default(1)" exist, the loop ends with "default(2)".
		if (name == null) {
			String postfix = "default";
			String string = postfix;
			int count = 1;
			while (containsName(string)) {
				string = postfix + "(" + count + ")";
				count++;
			}
			name = string;
		}
		String path = FileTools.trimPath(name);
		CRL crl = CRL.createNew(getLocator().getChild(path));
		crl.setName(name);
		// The new CRL exists only in memory until save is called.
		crls.add(crl);
		return crl;
	}

	/**
	 * The locator that keeps the container configuration settings.
	 * 
	 * @return
	 */
	protected ILocator getConfigFile() {
		return getLocator().getChild(NAME_CONFIG_FILE);
	}

	public ICRL getCRL(String name) {
		if (name == null) {
			return null;
		}
		for (Iterator iterator = getCRLs().iterator(); iterator.hasNext();) {
			ICRL crl = (ICRL) iterator.next();
			if (name.equals(crl.getName())) {
				return crl;
			}
		}
		return null;
	}

	public List getCRLs() {
		// Returns a new list, so callers may change it without touching this container.
		return new ArrayList(crls);
	}

	public ILocator getLocator() {
		return locator;
	}

	/**
	 * The container permission configuration for this container.
	 * 
	 * The {@link Permissions} is lazy created.
	 * 
	 * @return
	 */
	protected Permissions getPermissions() {
		// loadConfig may already have set the field; otherwise an empty Permissions is created on
		// first use.
		if (permissions == null) {
			permissions = new Permissions();
		}
		return permissions;
	}

	public boolean hasPermissionModify() {
		return getPermissions().isPermitted("modify",
				true);
	}

	public boolean hasPermissionUpdate() {
		return getPermissions().isPermitted("update",
				true);
	}

	protected void load() throws IOException {
		loadConfig();
		loadCRLs();
	}

	protected void loadConfig() throws IOException {
		ILocator config = getConfigFile();
		// Without a readable config file, permissions stay null and are created empty later.
		if (!config.exists() || config.isDirectory()) {
			return;
		}
		IElement containerElement = DocumentTools.parse(config)
				.getRootElement();
		IElement permissionsElement = containerElement.element(ELEM_PERMISSIONS);
		if (permissionsElement != null) {
			permissions = Permissions.parse(permissionsElement);
		}
	}

	protected void loadCRLs() throws IOException {
		ILocator[] locators = locator
				.listLocators(new ILocatorNameFilter() {
					public boolean accept(ILocator parent, String pathname) {
						return parent.getChild(pathname).isDirectory();
					}
				});
		for (int i = 0; i < locators.length; i++) {
			ILocator fileLocator = locators[i];
			try {
				CRL crl = CRL.createFromLocator(fileLocator);
				crls.add(crl);
			} catch (Exception e) {
				Log.log(Level.INFO, "can't load '" + fileLocator.getFullName()
						+ "' (" + e.getMessage() + ")", new Object[0]);
			}
		}
	}

	public void removeCRL(ICRL crl) {
		// This check makes the cast to CRL below apply only to instances this container holds.
		if (!containsCRL(crl)) {
			return;
		}
		crls.remove(crl);
		CRL realCRL = (CRL) crl;
		ILocator locator = realCRL.getLocator();
		// Deletes the CRL's whole directory through its locator's full name used as a file path.
		File file = new File(locator.getFullName());
		if (file.exists()) {
			FileTools.deleteRecursivly(file);
		}
	}

	public void save() throws IOException {
		saveConfig();
		saveCRLs();
	}

	protected void saveConfig() throws IOException {
		IElement rootElement = ElementFactory.get().createElement(ELEM_CONTAINER);
		IDocument document = ElementFactory.get().createDocument();
		document.setRootElement(rootElement);
		// Reads the field instead of getPermissions, so saving does not create a Permissions
		// object; with none or an empty one, the file holds only the root element.
		if (permissions != null && permissions.size() > 0) {
			IElement permissionsElement = rootElement
					.newElement(ELEM_PERMISSIONS);
			getPermissions().serialize(permissionsElement);
		}
		DocumentTools.save(document, getConfigFile());
	}

	protected void saveCRLs() throws IOException {
		for (Iterator iterator = getCRLs().iterator(); iterator.hasNext();) {
			ICRL crl = (ICRL) iterator.next();
			FileTools.trimPath(crl.getName());
			crl.save();
		}
	}

	public void setCrls(List crls) {
		// Keeps the caller's list itself, so later adds and removes change that list.
		this.crls = crls;
	}
	
	public void update() throws IOException {
		for (Iterator iterator = crls.iterator(); iterator.hasNext();) {
			ICRL crl = (ICRL) iterator.next();
			// An IOException from one CRL ends the loop, and the CRLs after it are not updated.
			crl.update();
		}
	}

}
