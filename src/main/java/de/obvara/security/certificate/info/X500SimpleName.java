/*
 * Parses a distinguished name string into an LdapName and answers attribute lookups from its RDNs,
 * trying by keyword then OID or the reverse, through the maps in X500KnownNames. A lookup returns
 * the value of the first RDN whose type matches without regard to case. Values held as bytes are
 * decoded as ASN.1 or shown as '#' plus hex. If the name cannot be parsed, the field stays null
 * and every lookup, toString included, returns null. As a string evaluator, it answers a missing
 * attribute with an empty string instead of null.
 */
package de.obvara.security.certificate.info;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.hex.HexTools;

import java.io.IOException;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * A user friendly access to the properties of a principal.
 * 
 */
public class X500SimpleName implements IStringEvaluator {

	private LdapName name;

	public X500SimpleName(String dn) {
		super();
		try {
			name = new LdapName(dn);
		} catch (Exception e) {
			// an unparseable name leaves all lookups returning null
		}
	}

	public X500SimpleName(X500Principal principal) {
		this(principal.toString());
	}

	/**
	 * Handles RDN values that LdapName returns as byte arrays. If the bytes cannot be read as
	 * ASN.1, the result takes the same '#' plus hex form that a DN uses for such values.
	 */
	protected String decodeASN1(byte[] bytes) {
		try {
			ASN1Encodable primitive = (ASN1Encodable) ASN1Tools.create(bytes);
			return primitive.toASN1Primitive().toString();
		} catch (IOException e) {
			// fall back to the hex representation
		}
		return "#" + HexTools.bytesToHexString(bytes);
	}

	@Override
	public Object evaluate(String expression, IArgs args) {
		if (expression == null) {
			return null;
		}
		// Lowercasing matters only for the OIDS_ALL lookup, since the RDN comparison in get
		// already ignores case.
		expression = expression.toLowerCase();
		String eval = getByKey(expression);
		if (eval == null) {
			eval = "";
		}
		return eval;
	}

	public String get(String type) {
		if (name == null) {
			return null;
		}
		if (type == null) {
			return null;
		}
		// Only the first matching RDN counts, in LdapName's order, which starts at the rightmost
		// RDN of the string. With two OU entries, the rightmost one is returned. A value that is
		// neither a String nor a byte array raises IllegalStateException.
		List<Rdn> rdns = name.getRdns();
		for (Rdn rdn : rdns) {
			if (type.equalsIgnoreCase(rdn.getType())) {
				Object value = rdn.getValue();
				if (value instanceof String) {
					return (String) value;
				}
				if (value instanceof byte[]) {
					return decodeASN1((byte[]) value);
				}
				throw new IllegalStateException();
			}
		}
		return null;
	}

	public String getByKey(String key) {
		if (name == null) {
			return null;
		}
		if (key == null) {
			return null;
		}
		String name = get(key);
		if (name == null) {
			String oid = X500KnownNames.OIDS_ALL.get(key.toLowerCase());
			name = get("oid." + oid);
		}
		return name;
	}

	public String getByOID(String oid) {
		if (name == null) {
			return null;
		}
		if (oid == null) {
			return null;
		}
		// Tries the dotted form first, then the keyword from KEYS_ALL. An OID missing from
		// KEYS_ALL gives a null tag, for which get returns null.
		String name = get("oid." + oid);
		if (name == null) {
			String tag = X500KnownNames.KEYS_ALL.get(oid);
			name = get(tag);
		}
		return name;
	}

	public String getCommonName() {
		return getByKey(X500KnownNames.KEY_CN);
	}

	public String getCountryName() {
		return getByKey(X500KnownNames.KEY_C);
	}

	public String getDomainComponent() {
		return getByKey(X500KnownNames.KEY_DC);
	}

	public String getEMailAddress() {
		return getByKey(X500KnownNames.KEY_EMAILADDRESS);
	}

	public String getLocalityName() {
		return getByKey(X500KnownNames.KEY_L);
	}

	public String getOrganizationalUnitName() {
		return getByKey(X500KnownNames.KEY_OU);
	}

	public String getOrganizationName() {
		return getByKey(X500KnownNames.KEY_O);
	}

	public String getPseudonym() {
		return getByKey(X500KnownNames.KEY_PSEUDONYM);
	}

	public String getStateOrProvinceName() {
		return getByKey(X500KnownNames.KEY_ST);
	}

	public String getStreetAddress() {
		return getByKey(X500KnownNames.KEY_STREET);
	}

	public String getTitle() {
		return getByKey(X500KnownNames.KEY_T);
	}

	public String getUserId() {
		return getByKey(X500KnownNames.KEY_UID);
	}

	@Override
	public String toString() {
		return getCommonName();
	}

}
