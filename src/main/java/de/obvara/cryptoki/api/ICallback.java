package de.obvara.cryptoki.api;

/**
 * The notification callback an application hands to C_OpenSession (CK_NOTIFY).
 */
public interface ICallback {

	/**
	 * @return the CKR_* value for the library.
	 */
	public int notify(ISession session, int event, Object application);

}
