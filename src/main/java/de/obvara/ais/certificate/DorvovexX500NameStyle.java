package de.obvara.ais.certificate;

import org.bouncycastle.asn1.x500.X500NameStyle;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * The X.500 name style for the distinguished names of on-demand certificates: BouncyCastle's
 * style, which also knows the attribute names written out ("commonName", "organizationName",
 * "organizationalUnitName", "countryName").
 */
public class DorvovexX500NameStyle extends BCStyle {

	public static final X500NameStyle INSTANCE = new DorvovexX500NameStyle();

	/**
	 * Protected, so only INSTANCE or subclasses create it.
	 */
	protected DorvovexX500NameStyle() {
		super();
		// Keys are lower case, as BCStyle lower-cases an attribute name before looking it up.
		defaultLookUp.put("commonname", CN); //$NON-NLS-1$
		defaultLookUp.put("organizationname", O); //$NON-NLS-1$
		defaultLookUp.put("organizationalunitname", OU); //$NON-NLS-1$
		defaultLookUp.put("countryname", C); //$NON-NLS-1$
	}

}
