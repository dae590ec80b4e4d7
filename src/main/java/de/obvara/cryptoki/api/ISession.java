package de.obvara.cryptoki.api;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * A Cryptoki session. The constants are the PKCS#11 user types (CKU_*), session states (CKS_*)
 * and session flags (CKF_*). Sessions carry attributes of the implementation.
 */
public interface ISession extends IIdBasedObject, IAttributeSupport {

	/**
	 * The user types passed to login; PKCS#11 fixes these values.
	 */
	public static final int CKU_SO = 0;

	public static final int CKU_USER = 1;

	public static final int CKU_CONTEXT_SPECIFIC = 2;

	/**
	 * The states getState reports; RO means read-only and RW means read-write.
	 */
	public static final int CKS_RO_PUBLIC_SESSION = 0;

	public static final int CKS_RO_USER_FUNCTIONS = 1;

	public static final int CKS_RW_PUBLIC_SESSION = 2;

	public static final int CKS_RW_USER_FUNCTIONS = 3;

	public static final int CKS_RW_SO_FUNCTIONS = 4;

	/**
	 * These are bits to be combined; PKCS#11 requires CKF_SERIAL_SESSION for every session.
	 */
	public static final int CKF_RW_SESSION = 0x2;

	public static final int CKF_SERIAL_SESSION = 0x4;

	public void close() throws CryptokiException;

	public ICryptoki getCryptoki();

	/**
	 * The device error (ulDeviceError).
	 */
	public int getError();

	/**
	 * The CKF_* bits the session was opened with.
	 */
	public int getFlags();

	/**
	 * The operation active in the session, null if none.
	 */
	public IOperation getOperation();

	public ISlot getSlot();

	/**
	 * The session state (CKS_*).
	 */
	public int getState();

}
