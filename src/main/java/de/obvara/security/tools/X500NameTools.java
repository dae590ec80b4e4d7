/*
 * Reads one attribute value out of a distinguished name. The principal overload re-parses the
 * principal's DER encoding into an X500Name and delegates to the X500Name overload. That overload
 * returns the value of the requested type, or null when no RDN carries it.
 */
package de.obvara.security.tools;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * Utility class for {@link X500Name} base functions.
 */
public class X500NameTools {

	public static String getComponentString(X500Name x500Name, ASN1ObjectIdentifier objectIdentifier) {
		RDN[] cNs = x500Name.getRDNs(objectIdentifier);
		// No RDN of this type exists, so there is no value to return.
		if (cNs.length == 0) {
			return null;
		}
		// the last RDN of the requested type wins
		for (AttributeTypeAndValue attr : cNs[cNs.length - 1].getTypesAndValues()) {
			// A multi-valued RDN can hold other types next to the requested one, so each pair is
			// checked.
			if (objectIdentifier.equals(attr.getType())) {
				return attr.getValue().toString();
			}
		}
		return null;
	}

	public static String getComponentString(X500Principal principal, ASN1ObjectIdentifier objectIdentifier) {
		X500Name x500Name = X500Name.getInstance(principal.getEncoded());
		return getComponentString(x500Name, objectIdentifier);
	}
}
