/*
 * Defines a set of key purposes as EnumItem constants, each identified by its name, with ANY
 * marked as the default.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

/**
 * The purpose of a keystore or key. Only a subset of EnumExtKeyUsage enum
 * properties is currently supported.
 * 
 */
public class EnumKeyPurpose extends EnumItem {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Static fields initialize in textual order. This field is therefore set before the static
	 * block below runs, and getMeta is called before any of the constants is constructed.
	 */
	static public final EnumMeta META = EnumItem
			.getMeta(EnumKeyPurpose.class);

	static final public EnumKeyPurpose ANY;

	static final public EnumKeyPurpose DIGITAL_SIGNATURE;

	static final public EnumKeyPurpose OCSP_SIGNING;

	static final public EnumKeyPurpose CRL_SIGNING;

	static final public EnumKeyPurpose TIMESTAMPING;

	static final public EnumKeyPurpose TRUSTEDLIST_SIGNING;

	static final public EnumKeyPurpose AUTHENTICATION;

	static final public EnumKeyPurpose ENCRYPTION;

	static final public EnumKeyPurpose CODESIGNING;

	static final public EnumKeyPurpose SERVERAUTHENTICATION;

	static {
		// The ten constants are created here rather than in their declarations, in the order
		// written.
		ANY = new EnumKeyPurpose("any");
		DIGITAL_SIGNATURE = new EnumKeyPurpose("digitalSignature");
		OCSP_SIGNING = new EnumKeyPurpose("ocspSigning");
		CRL_SIGNING = new EnumKeyPurpose("crlSigning");
		TIMESTAMPING = new EnumKeyPurpose("timestamping");
		TRUSTEDLIST_SIGNING = new EnumKeyPurpose("trustedlistSigning");
		AUTHENTICATION = new EnumKeyPurpose("authentication");
		ENCRYPTION = new EnumKeyPurpose("encryption");
		CODESIGNING = new EnumKeyPurpose("codeSigning");
		SERVERAUTHENTICATION = new EnumKeyPurpose("serverAuthentication");

		// Marks ANY as the default purpose of this enumeration.
		ANY.setDefault();
	}

	/**
	 * The constructor is public, so purposes beyond the ten declared here can be created
	 * elsewhere.
	 */
	public EnumKeyPurpose(String name) {
		super(name);
	}

}
