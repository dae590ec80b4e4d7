package de.obvara.security.standard.validation;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The types of qualified certificates (ETSI EN 319 412-5 QcType): for electronic signatures,
 * seals or website authentication.
 */
public class QCType extends EnumItem {

	public static final EnumMeta<QCType> META = getMeta(QCType.class);

	/** id-etsi-qct-esign */
	public static final QCType ESIGN = new QCType("0.4.0.1862.1.6.1"); //$NON-NLS-1$

	/** id-etsi-qct-eseal */
	public static final QCType ESEAL = new QCType("0.4.0.1862.1.6.2"); //$NON-NLS-1$

	/** id-etsi-qct-web */
	public static final QCType WEB = new QCType("0.4.0.1862.1.6.3"); //$NON-NLS-1$

	/**
	 * The type of the OID, null if unknown.
	 */
	public static QCType lookup(String oid) {
		// Matches the exact dotted OID string, so an unregistered OID yields null.
		return META.getItem(oid);
	}

	/**
	 * Protected so that further types can be defined by subclasses.
	 */
	protected QCType(String oid) {
		super(oid);
	}

	public String getOID() {
		// The item id is the OID passed to the constructor.
		return getId();
	}
}
