package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * Attributes ::= SEQUENCE OF Attribute (SET OF Attribute for the CMS signed
 * and unsigned attributes)
 */
public class Attributes extends ASN1Based {

	/**
	 * Generic so subclasses of Attributes can get a factory of their own type.
	 */
	public static class Factory<T extends Attributes> extends ASN1Based.Factory<T> {
	}

	public static final Factory<Attributes> FACTORY = new Factory<Attributes>();

	public Attributes() {
		super();
	}

	public void add(Attribute attribute) {
		getValueHolder().addChild(attribute);
	}

	/**
	 * The attribute at index or null.
	 */
	public Attribute get(int index) {
		return Attribute.FACTORY.create(getValueHolder().getChild(index));
	}

	/**
	 * The first attribute of type oid or null.
	 */
	public Attribute get(String oid) {
		// Linear scan; with duplicate types the earliest one wins. A null oid throws
		// NullPointerException.
		for (ASN1ValueHolder child : getValueHolder()) {
			Attribute attribute = Attribute.FACTORY.create(child);
			if (oid.equals(attribute.getAttrType())) {
				return attribute;
			}
		}
		return null;
	}

	public Attribute[] getAll() {
		return ASN1BasedTools.createAll(Attribute.FACTORY, getValueHolder().iterator());
	}

	/**
	 * Create the typed view of the first attribute of type oid, null if there
	 * is none.
	 */
	protected <T extends Attribute> T get(String oid, Attribute.Factory<T> factory) {
		Attribute attribute = get(oid);
		// No match stays null instead of an empty typed view.
		return attribute == null ? null : factory.create(attribute);
	}
}
