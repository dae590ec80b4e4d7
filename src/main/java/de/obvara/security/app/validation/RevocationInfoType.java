/*
 * Defines three revocation-info choices as enum items, each with two flags saying whether OCSP and
 * CRL apply; ANY sets both flags and is marked as the default.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

public class RevocationInfoType extends EnumItem {

	public static final RevocationInfoType OCSP = new RevocationInfoType("ocsp",
			true, false);

	public static final RevocationInfoType CRL = new RevocationInfoType("crl",
			false, true);

	public static final RevocationInfoType ANY = new RevocationInfoType("any",
			true, true);

	static {
		// Static initializers run in textual order, so ANY exists here and is flagged default
		// before META is built below.
		ANY.setDefault();
	}

	public static final EnumMeta<RevocationInfoType> META = getMeta(RevocationInfoType.class);

	private final boolean ocsp;
	private final boolean crl;

	protected RevocationInfoType(String name, boolean ocsp, boolean crl) {
		super(name);
		this.ocsp = ocsp;
		this.crl = crl;
	}

	public boolean isCrl() {
		return crl;
	}

	public boolean isOcsp() {
		return ocsp;
	}

}
