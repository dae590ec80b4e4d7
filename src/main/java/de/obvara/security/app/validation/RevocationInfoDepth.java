/*
 * Levels of revocation information inclusion, each carrying a numeric weight that getValue
 * exposes.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Parameter for revocation information inclusion.
 * 
 * 
 */
public class RevocationInfoDepth extends EnumItem {

	static public final RevocationInfoDepth NONE = new RevocationInfoDepth(
			"none", 0);

	static public final RevocationInfoDepth SIGNER = new RevocationInfoDepth(
			"signer", 1);

	/**
	 * Weights are 0 for NONE, 1 for SIGNER and 99 for ALL.
	 */
	static public final RevocationInfoDepth ALL = new RevocationInfoDepth(
			"all", 99);

	static public final EnumMeta<RevocationInfoDepth> META;

	static {
		// The constants are initialized in declarations that precede this block, so they already
		// exist here. NONE becomes the default before META is obtained.
		NONE.setDefault();
		META = EnumItem.getMeta(RevocationInfoDepth.class);
	}

	protected RevocationInfoDepth(String name, int weight) {
		super(name, weight);
	}

	public int getValue() {
		return getWeight();
	}
}
