package de.obvara.cryptoki.api;

import de.obvara.cryptoki.type.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;

/**
 * A Cryptoki object: its PKCS#11 attributes by type, and attributes of the implementation
 * (IAttributeSupport).
 */
public interface IObject extends IIdBasedObject, IAttributeSupport {

	/**
	 * The attribute of <code>type</code> (CKA_*); one without value if the object has none.
	 */
	public Attribute getAttribute(int type);

	/**
	 * Answer <code>template</code> as C_GetAttributeValue does.
	 *
	 * @return the CKR_* value.
	 */
	public int getAttributeValue(Attribute[] template);

	/**
	 * All attributes of the object.
	 */
	public Attribute[] getAttributes();

	/**
	 * The CKA_PRIVATE flag; in PKCS#11 a private object is accessible only after a user has logged
	 * in.
	 */
	public boolean isPrivate();

	/**
	 * The CKA_TOKEN flag: true for an object kept on the token, false for a session object.
	 */
	public boolean isToken();

	/**
	 * True if the object has every attribute of <code>template</code> with the same value.
	 */
	public boolean matches(Attribute[] template);

}
