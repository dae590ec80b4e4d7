/*
 * Keeps named permission flags in the order they were first set. parse reads them from permission
 * children and serialize writes them back in that order, and a name never set falls back to the
 * default the caller passes to isPermitted.
 */
package de.obvara.security.crl.common;

import de.obvara.tools.infoset.IElement;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named permissions of a CRL container ("modify", "update"), stored as
 * <code>&lt;permission name="..." permitted="true|false"/&gt;</code> children.
 */
public class Permissions {

	private static final String ATTR_NAME = "name"; //$NON-NLS-1$

	private static final String ATTR_PERMITTED = "permitted"; //$NON-NLS-1$

	private static final String ELEM_PERMISSION = "permission"; //$NON-NLS-1$

	public static Permissions parse(IElement element) {
		Permissions result = new Permissions();
		for (Iterator<IElement> it = element.elementIterator(ELEM_PERMISSION); it.hasNext();) {
			IElement child = it.next();
			// A child without a name is skipped.
			String name = child.attributeValue(ATTR_NAME, null);
			if (name != null) {
				// A missing permitted attribute counts as true. Any value other than "true",
				// ignoring case, parses to false, so permitted="yes" gives false.
				result.setPermitted(name, Boolean.parseBoolean(child.attributeValue(ATTR_PERMITTED, "true"))); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Setting an existing name again replaces its value but keeps its original position.
	 */
	private final Map<String, Boolean> permissions = new LinkedHashMap<String, Boolean>();

	public Permissions() {
		super();
	}

	/**
	 * @param defaultValue
	 *            the answer for a permission not configured
	 */
	public boolean isPermitted(String name, boolean defaultValue) {
		Boolean value = permissions.get(name);
		return value == null ? defaultValue : value.booleanValue();
	}

	public void serialize(IElement element) {
		for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
			IElement child = element.newElement(ELEM_PERMISSION);
			child.setAttributeValue(ATTR_NAME, entry.getKey());
			child.setAttributeValue(ATTR_PERMITTED, String.valueOf(entry.getValue()));
		}
	}

	public void setPermitted(String name, boolean permitted) {
		permissions.put(name, Boolean.valueOf(permitted));
	}

	public int size() {
		return permissions.size();
	}
}
