package de.obvara.security.smartcard.os.starcos.v32;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.dataobject.Atr;
import de.obvara.security.smartcard.iso.dataobject.PreIssuingData;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.IOException;
import java.util.Arrays;

/**
 * Namespace for utility methods to be used by the Starcos implementation
 * 
 */
public class Starcos32Tools {

	public static final CardFilePath EF_KEYD = new CardFilePath("0013");

	public static final CardFilePath EF_PWDD = new CardFilePath("0015");

	public static final CardFilePath EF_KFPC = new CardFilePath("0016");

	public static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	public static final byte[] MANUFACTURER_GUD = new byte[] { 'D', 'E', 'G',
			'+', 'D' };

	public static final int LCS_CREATED = 0x01;

	public static final int LCS_INITIALIZATION = 0x03;

	public static final int LCS_ACTIVATED = 0x05;

	public static final int LCS_DEACTIVATED = 0x04;

	/**
	 * Read the current kfpc byte
	 * 
	 * @param cardFile
	 *            The filestructure to be used for card file manipulation
	 * @param card
	 *            The card to use.
	 * 
	 * @return The KFPC byte value, -1 if no value could be read
	 * 
	 * @throws CardApplicationException
	 */
	public static int getKFPC(ICardProduct cardFile, ICardConnection card,
			IPinInfo pinInfo) throws CardApplicationException {
		IFileSystemApplication fs = cardFile.createCardApplication(card,
				IFileSystemApplication.class);
		fs.selectDf(pinInfo.getDirectory(), false);
		byte[] data = fs.readRecord(EF_KFPC, 1);
		// A record of one byte or less has no second byte to read, so -1 is returned instead of
		// indexing past the end.
		if (data == null || data.length <= 1) {
			return -1;
		}
		// Byte 1 of record 1 is returned sign-extended, so a stored 0xFF comes back as -1, the
		// same as the "no value" result.
		return data[1];
	}

	/**
	 * Return the serial number of the card
	 * 
	 * @return The serial number if successful, byte[0] if the card does not
	 *         support the serial number file.
	 * 
	 * @throws CardApplicationException
	 *             if other exceptions occur
	 */
	public static byte[] getSerialNumber(ICardProduct cardFile,
			ICardConnection card) throws CardApplicationException {
		IFileSystemApplication fs = cardFile.createCardApplication(card,
				IFileSystemApplication.class);
		try {
			byte[] eFGDO = fs.readBinaryCached(EF_GDO);
			// Contents of two bytes or fewer are not parsed, and the method falls through to the
			// empty result.
			if (eFGDO.length > 2) {
				TlvElement gdo = Iso7816BerElement.parseElement(eFGDO, 0,
						eFGDO.length);
				if (gdo != null) {
					// The value of the first BER element in EF_GDO is returned, without checking
					// its tag.
					return gdo.getValue();
				}
			}
		} catch (CardFileNotFoundException e) {
			// return byte[0] if the serial number isn't available
		} catch (IOException e) {
			// Other I/O failures are wrapped, so only a missing file yields the empty array.
			throw CardApplicationException.create(e);
		}
		return new byte[0];
	}

	/**
	 * Try to check whether this card is an Giesecke+Devrient Starcos card. We
	 * read the chip manufacturer and check for
	 * 
	 * <ul>
	 * <li>CardManufacturer: "DEG+D"</li>
	 * </ul>
	 * 
	 * @param connection
	 * @param fs
	 *            The file system application to read from
	 * @return true if the card manufacturer is "DEG+D"
	 */
	public static boolean isGuD(ICardConnection connection,
			IFileSystemApplication fs) {
		try {
			byte[] eF0201 = fs.readBinary(new CardFileId("2f01"));
			TlvTemplate eF0201TLV = Iso7816BerElement.parseTemplate(eF0201, 0,
					eF0201.length);
			Atr atr = new Atr(eF0201TLV);
			PreIssuingData preIssuing = atr.getCardData().getPreIssuingData();
			// The chip manufacturer value is read but not used.
			preIssuing.getChipManufacturer();
			byte[] cardManufacturer = preIssuing.getCardManufacturer();
			if (!Arrays.equals(cardManufacturer, MANUFACTURER_GUD)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			// Any failure while reading or parsing counts as "not this manufacturer" instead of
			// propagating.
			return false;
		}
	}

	/**
	 * Query the "transport" pin state
	 * 
	 * @param cardFile
	 *            The filestructure to be used for card file manipulation
	 * @param card
	 *            The card to use.
	 * @return true if PIN is in transport state, false if not or not
	 *         determinable
	 * @throws CardApplicationException
	 */
	public static boolean isTransportPinActive(ICardProduct cardFile,
			ICardConnection card, IPinInfo pinInfo)
			throws CardApplicationException {
		IFileSystemApplication fs = cardFile.createCardApplication(card,
				IFileSystemApplication.class);
		fs.selectDf(pinInfo.getDirectory(), false);
		try {
			byte[] pwdd = fs.readRecord(EF_PWDD, 1);
			// LCS tag 0x8A with length 1
			byte[] lcsTag = { (byte) 0x8A, 0x01 };
			// The whole record is searched for the bytes 8A 01, so the match is by byte pattern
			// and not by walking the TLV structure.
			int index = ByteArrayTools.indexOf(pwdd, 0, pwdd.length, lcsTag, 0,
					lcsTag.length, 0);
			// The value byte follows tag and length, so it exists only if index + 2 is inside the
			// record.
			if (index == -1 || index + 2 >= pwdd.length) {
				// no LCS tag in file
				return false;
			}
			// 0x03 is the initialization life cycle state, the same value as LCS_INITIALIZATION.
			return pwdd[index + 2] == 0x03;
		} catch (CardFileNotFoundException e) {
			return false;
		}
	}
}
