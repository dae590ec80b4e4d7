package de.obvara.security.app.signature;

/**
 * The possible AdES formats.
 */
public enum AdESFamily {
	/**
	 * Order of constants is the ordinal order.
	 */
	CAdES, PAdES, XAdES;
}
