/*
 * Signing-certificate attribute whose values are wrapped through getValueFactory. A subclass
 * overrides getValueFactory to change the value type while reusing the list logic. The generic
 * factory takes the OID as a parameter, so a subclass can supply its own.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * The signing-certificate attribute (RFC 2634): each value a SigningCertificate.
 */
public class AttributeSigningCertificate extends Attribute {

	public static class Factory<T extends AttributeSigningCertificate> extends Attribute.Factory<T> {

		public Factory(String oid) {
			super(oid);
		}
	}

	public static final String OID = "1.2.840.113549.1.9.16.2.12";

	public static final Factory<AttributeSigningCertificate> FACTORY = new Factory<AttributeSigningCertificate>(OID);

	public AttributeSigningCertificate() {
		super();
	}

	public void addSigningCertificate(SigningCertificate signingCertificate) {
		addAttrValue(signingCertificate);
	}

	/**
	 * The factory of the values.
	 */
	protected SigningCertificate.Factory<? extends SigningCertificate> getValueFactory() {
		return SigningCertificate.FACTORY;
	}

	public List<SigningCertificate> getSigningCertificates() {
		// The values are copied into a new ArrayList of the base type, because getAttrValues
		// returns a list typed by the wildcard factory.
		return new ArrayList<SigningCertificate>(getAttrValues(getValueFactory()));
	}
}
