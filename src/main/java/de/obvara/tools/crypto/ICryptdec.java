package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;

/**
 * Encrypts and decrypts data with one fixed algorithm and key.
 */
public interface ICryptdec {

	/** The plain data of <code>data</code>. */
	byte[] decrypt(byte[] data) throws GeneralSecurityException;

	/** The encrypted form of <code>data</code>. */
	byte[] encrypt(byte[] data) throws GeneralSecurityException;
}
