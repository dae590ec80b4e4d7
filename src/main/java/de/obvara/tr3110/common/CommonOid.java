/*
 * Object identifier string constants. CommonTools.resolveOid searches these public fields by
 * reflection and returns the name of the field whose value equals an OID, so renaming a field
 * changes that output.
 */
package de.obvara.tr3110.common;

public class CommonOid {

	public static final String bsi_de = "0.4.0.127.0.7";

	public static final String CI = "0.4.0.127.0.7.2.2.6";

	public static final String eIDSecurity = "0.4.0.127.0.7.2.2.7";

	public static final String PT = "0.4.0.127.0.7.2.2.8";

	public static final String SecurityObject = "0.4.0.127.0.7.3.2.1";

	public static final String standardizedDomainParameters = "0.4.0.127.0.7.1.2";

	public static final String dhpublicnumber = "1.2.840.10046.2.1";

	public static final String ecPublicKey = "1.2.840.10045.2.1";

	public static final String roles = "0.4.0.127.0.7.3.1.2";

	/**
	 * ROLE_IS, ROLE_AT and ROLE_ST append .1, .2 and .3 to roles.
	 */
	public static final String ROLE_IS = roles + ".1";

	public static final String ROLE_AT = roles + ".2";

	public static final String ROLE_ST = roles + ".3";

}
