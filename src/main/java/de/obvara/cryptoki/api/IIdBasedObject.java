package de.obvara.cryptoki.api;

/**
 * A Cryptoki entity (slot, session, object) known to the native caller by its integer handle.
 */
public interface IIdBasedObject {

	/**
	 * The handle, never 0 (CK_INVALID_HANDLE).
	 */
	public int getId();

}
