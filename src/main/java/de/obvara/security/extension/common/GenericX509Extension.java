package de.obvara.security.extension.common;

/**
 * Generic X509 extension, e.g. to transport a self implemented extension to an
 * X509 certificate builder.
 * 
 * 
 */
public class GenericX509Extension extends CommonX509Extension {
	/** this extension has no standard oid */
	public static final String OID = ""; //$NON-NLS-1$

	/**
	 * The oid and value fields are read through getOid, and the oid field is set through setOID.
	 * Note the different casing, which is a different name from the getOID used by the handlers.
	 */
	private String oid;

	private byte[] value;

	public GenericX509Extension() {
		super();
	}

	public GenericX509Extension(String oid) {
		super();
		this.oid = oid;
	}

	public GenericX509Extension(String oid, byte[] value) {
		super();
		this.oid = oid;
		// The array is stored as given, so later changes by the caller are visible here.
		this.value = value;
	}

	public String getOid() {
		return oid;
	}

	public byte[] getValue() {
		return value;
	}

	public void setOID(String oid) {
		this.oid = oid;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}
