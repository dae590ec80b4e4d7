/*
 * Holds a card serial number as bytes, compared and hashed by content and printed as uppercase
 * hex, two digits per byte.
 */
package de.obvara.security.smartcard.common;

/**
 * The integrated circuit card serial number (ICCSN, from EF.GDO tag 5A).
 */
public class ICCSN {

	private final byte[] bytes;

	public ICCSN(byte[] bytes) {
		// A null array becomes an empty one; the bytes are copied in here and copied out by
		// getBytes, so callers cannot change the stored value.
		this.bytes = bytes == null ? new byte[0] : bytes.clone();
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ICCSN && java.util.Arrays.equals(bytes, ((ICCSN) obj).bytes);
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(bytes);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xff)); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
