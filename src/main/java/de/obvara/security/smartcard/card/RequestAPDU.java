package de.obvara.security.smartcard.card;

import java.io.ByteArrayOutputStream;

/**
 * A command APDU (ISO 7816-4): header CLA INS P1 P2, optional command data and the expected
 * response length Le (-1: no Le, 0: the maximum). Encoded in short or extended length form.
 */
public class RequestAPDU {

	/**
	 * Not final because setCla may change it.
	 */
	private int cla;

	private final int ins;

	private final int p1;

	private final int p2;

	private final byte[] data;

	/**
	 * -1 means no Le, and 0 means the maximum (256 short, 65536 extended).
	 */
	private final int le;

	private boolean extendedApdu;

	private boolean chainedRequest;

	/**
	 * A request parsed from its encoding.
	 */
	public RequestAPDU(byte[] bytes) {
		// The shortest APDU is the 4 byte header alone.
		if (bytes == null || bytes.length < 4) {
			throw new IllegalArgumentException("APDU needs at least 4 bytes"); //$NON-NLS-1$
		}
		cla = bytes[0] & 0xff;
		ins = bytes[1] & 0xff;
		p1 = bytes[2] & 0xff;
		p2 = bytes[3] & 0xff;
		int n = bytes.length - 4;
		if (n == 0) {
			data = null;
			le = -1;
		} else if (n == 1) {
			data = null;
			// One trailing byte is a short Le, e.g. 00 B0 00 00 00 asks for the maximum.
			le = bytes[4] & 0xff;
		} else if (bytes[4] != 0) {
			int lc = bytes[4] & 0xff;
			// A nonzero first body byte is a short Lc; an Lc larger than the bytes given makes
			// copy throw IndexOutOfBoundsException.
			data = copy(bytes, 5, lc);
			// Le is present when bytes remain after the data, e.g. 00 A4 04 00 02 3F 00 00 gives
			// Le 0.
			le = n > 1 + lc ? bytes[5 + lc] & 0xff : -1;
		} else if (n == 3) {
			// A leading 00 followed by two bytes alone is an extended Le.
			extendedApdu = true;
			data = null;
			le = ((bytes[5] & 0xff) << 8) | (bytes[6] & 0xff);
		} else {
			extendedApdu = true;
			int lc = ((bytes[5] & 0xff) << 8) | (bytes[6] & 0xff);
			data = copy(bytes, 7, lc);
			le = n > 3 + lc ? ((bytes[7 + lc] & 0xff) << 8) | (bytes[8 + lc] & 0xff) : -1;
		}
	}

	/**
	 * A request of the header only (no data, no Le).
	 */
	public RequestAPDU(int cla, int ins, int p1, int p2) {
		this(cla, ins, p1, p2, null, -1, false);
	}

	public RequestAPDU(int cla, int ins, int p1, int p2, byte[] data, boolean extendedApdu) {
		this(cla, ins, p1, p2, data, -1, extendedApdu);
	}

	public RequestAPDU(int cla, int ins, int p1, int p2, byte[] data, int le,
			boolean extendedApdu) {
		this.cla = cla & 0xff;
		this.ins = ins & 0xff;
		this.p1 = p1 & 0xff;
		this.p2 = p2 & 0xff;
		// Empty data is stored as null, so the encoding carries no Lc.
		this.data = data == null || data.length == 0 ? null : data.clone();
		// Not masked: any value above 256 forces the extended form.
		this.le = le;
		this.extendedApdu = extendedApdu;
	}

	public RequestAPDU(int cla, int ins, int p1, int p2, int le, boolean extendedApdu) {
		this(cla, ins, p1, p2, null, le, extendedApdu);
	}

	private static byte[] copy(byte[] bytes, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(bytes, offset, result, 0, length);
		return result;
	}

	/**
	 * The encoding; the CLA carries the chaining bit (0x10) for a chained request.
	 */
	public byte[] getBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The chaining bit exists only in the encoding; getCla and insertHeader give the plain
		// CLA.
		out.write(chainedRequest ? cla | 0x10 : cla);
		out.write(ins);
		out.write(p1);
		out.write(p2);
		int lc = data == null ? 0 : data.length;
		// Le 256 still fits the short form as 00, but 257 needs the extended form.
		boolean extended = extendedApdu || lc > 255 || le > 256;
		if (extended) {
			// The single leading 00 marker is written only when a body follows the header.
			if (lc > 0 || le >= 0) {
				out.write(0);
			}
			if (lc > 0) {
				out.write(lc >> 8);
				out.write(lc);
				out.write(data, 0, lc);
			}
			if (le >= 0) {
				// Extended Le 65536 and Le 0 both encode as 00 00.
				out.write((le >> 8) & 0xff);
				out.write(le & 0xff);
			}
		} else {
			if (lc > 0) {
				out.write(lc);
				out.write(data, 0, lc);
			}
			if (le >= 0) {
				out.write(le & 0xff);
			}
		}
		return out.toByteArray();
	}

	public int getCla() {
		return cla;
	}

	/**
	 * The command data, <code>null</code> when there is none.
	 */
	public byte[] getData() {
		return data == null ? null : data.clone();
	}

	public int getIns() {
		return ins;
	}

	/**
	 * The expected length: -1 for none, 0 for the maximum.
	 */
	public int getLe() {
		return le;
	}

	public int getP1() {
		return p1;
	}

	public int getP2() {
		return p2;
	}

	/**
	 * Writes the 4 header bytes into <code>buffer</code> at <code>offset</code>.
	 */
	public void insertHeader(byte[] buffer, int offset) {
		buffer[offset] = (byte) cla;
		buffer[offset + 1] = (byte) ins;
		buffer[offset + 2] = (byte) p1;
		buffer[offset + 3] = (byte) p2;
	}

	public boolean isChainedRequest() {
		return chainedRequest;
	}

	public boolean isExtendedApdu() {
		return extendedApdu;
	}

	/**
	 * Marks the request as one of a command chain (not the last).
	 */
	public void setChainedRequest(boolean chainedRequest) {
		this.chainedRequest = chainedRequest;
	}

	public void setCla(int cla) {
		this.cla = cla & 0xff;
	}

	public void setExtendedApdu(boolean extendedApdu) {
		this.extendedApdu = extendedApdu;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (byte b : getBytes()) {
			sb.append(String.format("%02X", b & 0xff)); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
