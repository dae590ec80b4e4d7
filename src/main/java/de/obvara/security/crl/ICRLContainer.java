package de.obvara.security.crl;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.List;

/**
 * A folder of managed CRLs, each in a subfolder of its own.
 */
public interface ICRLContainer {

	public boolean containsCRL(ICRL crl);

	public boolean containsName(String name);

	public ICRL createCRL(String name);

	public ICRL getCRL(String name);

	public List getCRLs();

	public ILocator getLocator();

	/**
	 * Checked separately from hasPermissionUpdate, so callers must ask for the one they need.
	 */
	public boolean hasPermissionModify();

	public boolean hasPermissionUpdate();

	public void removeCRL(ICRL crl);

	public void save() throws IOException;

	public void update() throws IOException;
}
