package de.obvara.security.app.validation;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

/**
 * The different possible variants for certificate chain validation.
 * 
 */
public class EnumValidityModel extends EnumItem {

	/**
	 * Provides the localized labels, looked up as "EnumValidityModel.Label_" plus the name.
	 */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	static public final EnumMeta META = EnumItem
			.getMeta(EnumValidityModel.class);

	/**
	 * Chain Model. Requires a fully qualified certificate path even under
	 * history signature validation conditions.
	 */
	static final public EnumValidityModel CHAIN;

	/**
	 * Shell Model. Extends all signatures with certificate path information
	 * before creating the document timestamp and assumes each certificate to be
	 * valid.
	 */
	static final public EnumValidityModel SHELL;

	/**
	 * Hybrid Model. Extends all signatures with certificate path information
	 * before creating the document timestamp and assumes the fully qualified
	 * certificate path to be valid even under history signature validation
	 * conditions.
	 */
	static final public EnumValidityModel HYBRID;

	/**
	 * Revert to Shell Model if no Valid Chain can be established for a signature.
	 */
	static final public EnumValidityModel SHELL_FALLBACK;

	/**
	 * Revert to Hybrid Model if no Valid Chain can be established for a signature.
	 */
	static final public EnumValidityModel HYBRID_FALLBACK;
	
	static {
		// Only chain and shell carry an OID, so lookupItem can map only these two from an OID.
		CHAIN = new EnumValidityModel("chain", //$NON-NLS-1$
				"1.3.6.1.4.1.8301.3.5.1"); //$NON-NLS-1$

		SHELL = new EnumValidityModel("shell", //$NON-NLS-1$
				"1.3.6.1.4.1.8301.3.5.2"); //$NON-NLS-1$

		HYBRID = new EnumValidityModel("hybrid"); //$NON-NLS-1$

		SHELL_FALLBACK = new EnumValidityModel("shellFallback"); //$NON-NLS-1$

		// The default is hybrid fallback: use the chain model where possible, otherwise fall back
		// to hybrid.
		HYBRID_FALLBACK = new EnumValidityModel("hybridFallback"); //$NON-NLS-1$
		HYBRID_FALLBACK.setDefault();
	}

	/**
	 * Finds the model whose OID matches; models without an OID never match; dfnOID must not be
	 * null, and no match gives null.
	 */
	static public EnumValidityModel lookupItem(String dfnOID) {
		EnumItem[] items = META.getItems();
		for (EnumItem item : items) {
			EnumValidityModel validityModel = (EnumValidityModel) item;
			if (dfnOID.equals(validityModel.getOID())) {
				return validityModel;
			}
		}
		return null;
	}

	private String oid;

	/**
	 * The label is resolved at construction, so the message bundle must be ready when the class
	 * loads.
	 */
	public EnumValidityModel(String name) {
		super(name, Msg.getMessage("EnumValidityModel.Label_" + name)); //$NON-NLS-1$
	}

	/**
	 * Adds an OID on top of the name-only constructor.
	 */
	public EnumValidityModel(String name, String oid) {
		this(name);
		this.oid = oid;
	}

	public String getOID() {
		return oid;
	}

}
