/*
 * Represents one file identifier of one or two bytes, given as bytes, ints cut to bytes, or a hex
 * string, and fits it into the selector model. It is its own file id and becomes a one-element
 * CardFilePath when a path is needed. Equality and hash go by byte content only, so two ids built
 * different ways with the same bytes match. Of all ids, only one equal to MF counts as absolute.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.hex.HexTools;

import java.util.Arrays;

/**
 * A single component in a file system path.
 * 
 * A component may be 1 (short form) or 2 (long form) bytes long. The component
 * names 0x3f00 (master file) and 0x3fff (current application) are special
 * component names.
 * 
 */
public class CardFileId extends CardFileSelector {

	public static final CardFileId MF = new CardFileId("3F00");

	public static final CardFileId CURRENT = new CardFileId("3FFF");

	private final byte[] file;

	public CardFileId(byte b) {
		file = new byte[1];
		file[0] = b;
	}

	public CardFileId(byte b0, byte b1) {
		file = new byte[2];
		file[0] = b0;
		file[1] = b1;
	}

	public CardFileId(byte[] b) {
		if (b == null || b.length > 2 || b.length < 1) {
			throw new IllegalArgumentException(
					"a CardFile must be 1 or 2 bytes long");
		}
		// The array is cloned, so later changes by the caller to b do not change this id; getBytes
		// clones on the way out for the same reason.
		file = b.clone();
	}

	public CardFileId(int i) {
		this((byte) i);
	}

	public CardFileId(int i0, int i1) {
		this((byte) i0, (byte) i1);
	}

	public CardFileId(String s) {
		file = HexTools.hexStringToBytes(s);
	}

	public CardFileId copy() {
		CardFileId copy = new CardFileId(file);
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CardFileId)) {
			return false;
		}
		return Arrays.equals(file, ((CardFileId) obj).file);
	}

	public byte[] getBytes() {
		return file.clone();
	}

	@Override
	public CardFileId getFileId() {
		return this;
	}

	@Override
	public CardFileName getFileName() {
		return null;
	}

	@Override
	public CardFilePath getFilePath() {
		return new CardFilePath(this);
	}

	public byte getHiByte() {
		return file[0];
	}

	/**
	 * Needs the two-byte form: on a short id the array has one element and file[1] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte getLowByte() {
		return file[1];
	}

	@Override
	public CardFileSelector getParent() {
		return null;
	}

	public byte getShortId() {
		return file[0];
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(file);
	}

	@Override
	public boolean isAbsolute() {
		// Only the master file id is absolute; CURRENT and every other id are relative and get
		// prefixed when resolved against another selector.
		return equals(MF);
	}

	public boolean isShort() {
		return file.length == 1;
	}

	@Override
	public CardFileSelector resolve(CardFileSelector other) {
		if (other == null) {
			return null;
		}
		if (other.isAbsolute()) {
			return other;
		} else {
			CardFilePath resolve = new CardFilePath(this);
			return resolve.append(other.getFilePath());
		}
	}

	@Override
	public String toString() {
		return HexTools.bytesToHexString(file);
	}

}
