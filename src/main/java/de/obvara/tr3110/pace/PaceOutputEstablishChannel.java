/*
 * Parses the buffer returned by a PACE channel setup, whose fields follow the 4-byte return code
 * and 2-byte data length read by PaceOutput. Bytes 6–7 hold the MSE status and bytes 8–9 the
 * EF.CardAccess length. These are followed by the EF.CardAccess bytes, a 1-byte CAR length and the
 * CAR, a 1-byte previous-CAR length and the previous CAR, and a 2-byte IdIcc length and the IdIcc.
 * All of these numbers are little-endian unsigned. No offsets are cached: each getter re-reads
 * every preceding length field, so later getters call the earlier ones.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;

public class PaceOutputEstablishChannel extends PaceOutput {

	/**
	 * @throws CardApplicationException
	 */
	public PaceOutputEstablishChannel(byte[] buffer)
			throws CardApplicationException {
		super(buffer);
	}

	/**
	 * @return Returns the car.
	 */
	public byte[] getCar() {
		int length = getEfCardAccessLength();
		int lenCar = getCarLength();
		// Offset example: with an EF.CardAccess length of 3 and a CAR length of 2, the CAR length
		// sits at byte 13 and the CAR fills bytes 14–15. If the buffer is too short, null is
		// returned rather than an empty array.
		if (buffer.length >= 8 + 2 + 1 + length + lenCar) {
			return ByteArrayTools.copy(buffer, 8 + 2 + 1 + length, lenCar);
		}
		return null;
	}

	/**
	 * @return Returns the carLength.
	 */
	public int getCarLength() {
		int length = getEfCardAccessLength();
		if (buffer.length >= 8 + 2 + 1 + length) {
			return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 8 + 2
					+ length, 1);
		}
		return 0;
	}

	/**
	 * @return Returns the carPrev.
	 */
	public byte[] getCarPrev() {
		int length = getEfCardAccessLength();
		int lenCar = getCarLength();
		int lenCarPrev = getCarPrevLength();
		if (buffer.length >= 8 + 2 + 2 + length + lenCar + lenCarPrev) {
			return ByteArrayTools.copy(buffer,
					8 + 2 + 2 + length + lenCar, lenCarPrev);
		}
		return null;
	}

	/**
	 * @return Returns the carPrevLength.
	 */
	public int getCarPrevLength() {
		int length = getEfCardAccessLength();
		int lenCar = getCarLength();
		// The guard asks for two bytes beyond the CAR, not one. A buffer that ends right after the
		// previous-CAR length byte therefore yields 0.
		if (buffer.length >= 8 + 2 + 2 + length + lenCar) {
			return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 8 + 2 + 1
					+ length + lenCar, 1);
		}
		return 0;
	}

	/**
	 * @return Returns the efCardAccess.
	 */
	public byte[] getEfCardAccess() {
		int length = getEfCardAccessLength();
		// Unlike the CAR and IdIcc getters, a short buffer here gives an empty array, not null.
		if (buffer.length >= 8 + 2 + length) {
			return ByteArrayTools.copy(buffer, 8 + 2, length);
		}
		return new byte[] {};
	}

	/**
	 * @return Returns the efCardAccessLength.
	 */
	public int getEfCardAccessLength() {
		if (buffer.length >= 8 + 2) {
			return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 8, 2);
		}
		return 0;
	}

	/**
	 * @return Returns the idIcc.
	 */
	public byte[] getIdIcc() {
		int len = getEfCardAccessLength();
		int lenCar = getCarLength();
		int lenCarPrev = getCarPrevLength();
		int lenIdIcc = getIdIccLength();
		if (buffer.length >= 8 + 2 + 2 + 2 + len + lenCar + lenCarPrev
				+ lenIdIcc) {
			return ByteArrayTools.copy(buffer, 8 + 2 + 2 + 2 + len
					+ lenCar + lenCarPrev, lenIdIcc);
		}
		return null;
	}

	/**
	 * @return Returns the idIccLength.
	 */
	public int getIdIccLength() {
		int len = getEfCardAccessLength();
		int lenCar = getCarLength();
		int lenCarPrev = getCarPrevLength();
		// The 2-byte IdIcc length starts right after the previous CAR. With the example lengths 3,
		// 2 and 1, it is at bytes 17–18 and the IdIcc begins at byte 19.
		if (buffer.length >= 8 + 2 + 2 + 2 + len + lenCar + lenCarPrev) {
			return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 8 + 2 + 2
					+ len + lenCar + lenCarPrev, 2);
		}
		return 0;
	}

	/**
	 * @return Returns the mseStatus.
	 */
	public int getMseStatus() {
		if (buffer.length >= 8) {
			// These two bytes are the first two of the region that PaceOutput.getData returns.
			return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 6, 2);
		}
		return 0;
	}
}
