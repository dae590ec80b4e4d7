package de.obvara.security.standard.validation.commonpki;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

/**
 * Selects which certificates of a path get OCSP checks; FULL is the default.
 */
public class OCSPDepth extends EnumItem {
	private final static IMessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta<OCSPDepth> META = getMeta(OCSPDepth.class);

	/**
	 * only check OCSP information for end entity certificates
	 */
	public final static OCSPDepth EE_ONLY = new OCSPDepth("eeOnly");

	/**
	 * check OCSP information for certificates in the chain which are signed by
	 * the trust anchor.
	 * 
	 */
	public final static OCSPDepth EE_CHAIN = new OCSPDepth("eeChain");

	/**
	 * check OCSP information for all certificates which are present in the path
	 * (between trust anchor (exclusive) and end entity certificate
	 * (inclusive)).
	 * 
	 */
	public final static OCSPDepth FULL = new OCSPDepth("full");

	static {
		FULL.setDefault();
	}

	public OCSPDepth(String key) {
		// The label is looked up under "OCSPDepth.Label_" plus the key, so every new key needs a
		// matching message entry.
		super(key, Msg.getString("OCSPDepth.Label_" + key));
	}
}
