package de.obvara.tr3110.common;

/**
 * File identifiers are four hex digits given as text.
 */
public class CommonConstant {

	/**
	 * The identifier of EF.ChipSecurity.
	 */
	public static final String EF_ChipSecurity = "011B";

	/**
	 * The identifier of EF.CardAccess.
	 */
	public static final String EF_CardAccess = "011C";

	/**
	 * The identifier of EF.CardSecurity.
	 */
	public static final String EF_CardSecurity = "011D";
}
