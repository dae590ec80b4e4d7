package de.obvara.cryptoki.object;

import de.obvara.cryptoki.api.ICryptoki;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.common.IdBasedObject;
import de.obvara.cryptoki.type.Attribute;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common base of Cryptoki objects: a set of PKCS#11 attributes by type, and attributes of the
 * implementation (for example the certificate the object stands for). An attribute without a
 * value counts as missing.
 */
public abstract class CommonObject extends IdBasedObject implements IObject {

	/**
	 * Keyed by type, so there is at most one attribute per type. Insertion order is kept, so
	 * getAttributes lists them in the order first added or requested.
	 */
	private final Map<Integer, Attribute> attributes = new LinkedHashMap<>();

	protected CommonObject(Class<?> clazz) {
		super(clazz);
	}

	/**
	 * Add (or replace) <code>attribute</code>.
	 */
	public synchronized void addAttribute(Attribute attribute) {
		// Replacing a type keeps its original position in the map.
		attributes.put(attribute.getType(), attribute);
	}

	/**
	 * The attribute of <code>type</code>; an attribute without value is added if the object has
	 * none, so that its value can be set.
	 */
	@Override
	public synchronized Attribute getAttribute(int type) {
		Attribute attribute = attributes.get(type);
		if (attribute == null) {
			// Placeholder with no value; because getters add these too, getAttributes and matching
			// must cope with empty entries.
			attribute = new Attribute(type);
			attributes.put(type, attribute);
		}
		return attribute;
	}

	@Override
	public synchronized Attribute[] getAttributes() {
		List<Attribute> result = new ArrayList<>();
		for (Attribute attribute : attributes.values()) {
			if (attribute.hasValue()) {
				result.add(attribute);
			}
		}
		return result.toArray(new Attribute[result.size()]);
	}

	/**
	 * Answer the template as C_GetAttributeValue: every attribute gets this object's value (or is
	 * marked unavailable).
	 *
	 * @return CKR_OK, or the last error: CKR_ATTRIBUTE_TYPE_INVALID, CKR_BUFFER_TOO_SMALL.
	 */
	@Override
	public synchronized int getAttributeValue(Attribute[] template) {
		int rc = ICryptoki.CKR_OK;
		// A null template is answered with CKR_OK.
		if (template == null) {
			return rc;
		}
		for (Attribute item : template) {
			// Types the object never had pass null to fill.
			int itemRc = item.fill(attributes.get(item.getType()));
			if (itemRc != ICryptoki.CKR_OK) {
				// The loop does not stop on an error, so every item is filled; a later error
				// replaces an earlier one.
				rc = itemRc;
			}
		}
		return rc;
	}

	@Override
	public boolean isPrivate() {
		return false;
	}

	@Override
	public boolean isToken() {
		return false;
	}

	@Override
	public synchronized boolean matches(Attribute[] template) {
		// A null or empty template matches every object.
		if (template == null) {
			return true;
		}
		for (Attribute item : template) {
			if (!item.matches(attributes.get(item.getType()))) {
				return false;
			}
		}
		return true;
	}

}
