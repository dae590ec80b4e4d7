package de.obvara.security.smartcard.common;

import java.security.GeneralSecurityException;

/**
 * Encodes a PIN into the block the card expects (VERIFY, CHANGE REFERENCE DATA) and describes
 * that block to a PIN pad (template, lengths, offsets).
 */
public interface IPinCodec extends Cloneable {

	/**
	 * Declared here so clone() can be called through the interface; Object.clone is protected.
	 */
	public Object clone();

	/**
	 * The PIN block for <code>pin</code>.
	 */
	public byte[] encode(char[] pin) throws GeneralSecurityException;

	/**
	 * The block size in bytes, -1 when the block is as long as the PIN.
	 */
	public int getBlockSize();

	/**
	 * The offset (in bytes) in the template where a PIN pad inserts the current PIN.
	 */
	public int getInsertionOffsetOld();

	/**
	 * The offset (in bytes) in the template where a PIN pad inserts the new PIN.
	 */
	public int getInsertionOffsetNew();

	/**
	 * Length limits of the PIN; CommonPinCodec treats a negative limit as no limit.
	 */
	public int getMaxCharacters();

	public int getMinCharacters();

	/**
	 * The block for an empty PIN, filled in by a PIN pad.
	 */
	public byte[] getTemplate();
}
