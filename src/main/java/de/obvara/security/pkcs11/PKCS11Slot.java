package de.obvara.security.pkcs11;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.presentation.IPresentationSupport;

import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;

/**
 * The wrapper implementation for a PKCS11 slot.
 * 
 */
public class PKCS11Slot implements IAttributeSupport, IPresentationSupport {
	/**
	 * Per-slot attributes kept only on this wrapper object; nothing is written to the native slot.
	 */
	private AttributeMap attributes = new AttributeMap();

	private Slot slot;

	private PKCS11Module module;

	/**
	 * Create a new PKCS11 slot.
	 * 
	 * @param slot
	 *            The native slot implementation.
	 * @param module
	 *            The parent module implementation.
	 */
	public PKCS11Slot(Slot slot, PKCS11Module module) {
		super();
		this.slot = slot;
		this.module = module;
	}

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public String getDescription() {
		return getLabel();
	}

	/**
	 * @return The suggested presentation icon name for this object.
	 */
	public String getIconName() {
		return null;
	}

	/**
	 * @return The slot id.
	 */
	public long getId() {
		return getSlot().getSlotID();
	}

	public String getLabel() {
		StringBuilder result = new StringBuilder();
		// Starts with the bare slot ID so the label is never empty; a present token adds its
		// label, e.g. "2: MyCard".
		result.append(getSlot().getSlotID());
		// A failure while reading the token is swallowed, so the label degrades to the slot ID
		// alone rather than throwing from toString.
		try {
			// getToken() is called twice here, and each call builds a new PKCS11Token wrapper and
			// queries the native slot again.
			if (getToken() != null) {
				result.append(": ").append(getToken().getLabel());
			}
		} catch (PKCS11Exception e) {
		}
		return result.toString();
	}

	/**
	 * @return The parent module reference.
	 */
	public PKCS11Module getModule() {
		return module;
	}

	/**
	 * @return The native slot implementation.
	 */
	public Slot getSlot() {
		return slot;
	}

	/**
	 * @return The longer presentation string for this object.
	 */
	public String getTip() {
		return getDescription();
	}

	/**
	 * Get the slot token.
	 * 
	 * @return The slot token or null if no token present.
	 * 
	 * @throws PKCS11Exception
	 */
	public PKCS11Token getToken() throws PKCS11Exception {
		Token token;
		try {
			// A null token means no token is present in the slot; it is passed on to the caller as
			// null rather than as an error.
			token = getSlot().getToken();
		} catch (TokenException e) {
			throw PKCS11Tools.createException(e);
		}
		if (token == null) {
			return null;
		}
		// A fresh wrapper is created on every call, so two calls never return the same PKCS11Token
		// instance.
		return new PKCS11Token(token, this);
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
