/*
 * Static helpers for Starcos 3.4 cards. The evaluation counter lookup selects the PIN's directory,
 * reads the PwdD records through the cached record read, parses each one as a PwdDObject, and
 * returns the counter from the first security environment of the record whose reference matches
 * the PIN. Serial number reading is handed to the 3.2 helpers, and the class cannot be
 * instantiated.
 */
package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.util.Iterator;

/**
 * Namespace for utility methods to be used by the Starcos 3.4 implementation
 * 
 */
public class Starcos34Tools {
	public static final CardFilePath EF_KEYD = new CardFilePath("0013");

	public static final CardFilePath EF_PWDD = new CardFilePath("0015");

	public static final CardFilePath EF_KFPC = new CardFilePath("0016");

	public static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	public static final int LCS_CREATED = 0x01;

	public static final int LCS_INITIALIZATION = 0x03;

	public static final int LCS_ACTIVATED = 0x05;

	public static final int LCS_DEACTIVATED = 0x04;

	/**
	 * Returns 1 when no record matches, when the matching record has no security environment, or
	 * when anything throws. It returns -1 when the matching environment has no counter or holds
	 * 0xff.
	 */
	public static int getSecurityStatusEvaluationCounter(ICardProduct cardFile,
			ICardConnection card, IPinInfo pinInfo) {
		try {
			IFileSystemApplication fs = cardFile.createCardApplication(card,
					IFileSystemApplication.class);
			// The selection is made before readRecordsPwdd so that the PwdD file is read in the
			// PIN's directory.
			fs.selectDf(pinInfo.getDirectory(), false);
			byte[][] pwdd = readRecordsPwdd(cardFile, card);
			for (int i = 0; i < pwdd.length; i++) {
				byte[] record = pwdd[i];
				TlvTemplate record3434TLV = Iso7816BerElement.parseTemplate(
						record, 0, record.length);
				PwdDObject pwdDObject = new PwdDObject(record3434TLV);
				byte[] passwordReference = pwdDObject.getPasswordReference();
				// The top bit of the PIN reference is masked off before comparing; for example,
				// reference 0x81 matches a record whose reference starts with 0x01.
				if (passwordReference[0] == (pinInfo.getReference() & 0x7f)) {
					Iterator<PwdDSeObject> iteratorSE = pwdDObject
							.getSecurityEnvironmentObjects();
					// Only the first security environment of the matching record is consulted. A
					// matching record without one falls through to the next record.
					if (iteratorSE.hasNext()) {
						PwdDSeObject pwdDSeObject = iteratorSE.next();
						return pwdDSeObject
								.getSecurityStatusEvaluationCounter();
					}
				}
			}
		} catch (Exception e) {
			// catch all, silently, default result below will be returned
		}
		return 1;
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
		// Behaves exactly like the 3.2 helper, returning an empty array when EF_GDO is missing.
		return Starcos32Tools.getSerialNumber(cardFile, card);
	}

	protected static byte[][] readRecordsPwdd(ICardProduct cardFile,
			ICardConnection card) throws CardApplicationException {
		IFileSystemApplication fs = cardFile.createCardApplication(card,
				IFileSystemApplication.class);
		return fs.readRecordsCached(EF_PWDD, -1);
	}

	/**
	 * No instance allowed
	 * 
	 */
	private Starcos34Tools() {
		// Private, so the class serves only as a holder of static helpers.
		super();
	}
}
