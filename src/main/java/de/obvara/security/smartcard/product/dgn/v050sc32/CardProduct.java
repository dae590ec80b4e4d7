package de.obvara.security.smartcard.product.dgn.v050sc32;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Card product for Starcos 3.2 SSEC cards, recognized by a 4-byte image ID taken from the private
 * data object (tag 9F68).
 */
public class CardProduct extends CiCardProduct {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final static byte[] ImageIdDGNStarcos3_2_SSEC_1 = HexTools
			.hexStringToBytes("01032308");

	private static final byte[] ImageIdDGNStarcos3_2_SSEC_254 = HexTools
			.hexStringToBytes("01032309");

	/**
	 * Return the number of remaining qes signings before the CA requires is to
	 * enter the qes secret.
	 * 
	 * @param cardConnection
	 * @return The number of remaining unprotected signings.
	 * @throws CardApplicationException
	 *             Some error occurred during retrieving the information.
	 */
	@Override
	protected int createQSigRestriction(ICardConnection cardConnection)
			throws CardApplicationException {
		// Default of 1 is returned whenever EF.PWDD cannot be read or parsed, so a read failure
		// never makes the card look less restricted.
		int restriction = 1;
		try {
			// Looks up the FPC entry for the PIN whose child reference is 0.
			restriction = readRestrictionFromEfPwdd(cardConnection, 0);
		} catch (Exception e) {
		}
		return restriction;
	}

	/**
	 * Check, if this product can be accepted. First checks the image ID
	 * attribute.
	 * 
	 * @param cardProductFactory
	 * @param cardConnection
	 * @return true if the given image ID is supported.
	 */
	@Override
	public boolean accept(ICardProductFactory cardProductFactory,
			ICardConnection cardConnection) throws CardApplicationException {
		// check private data object (PDO) before anything else
		if (!checkImageId(cardConnection, ImageIdDGNStarcos3_2_SSEC_1,
				ImageIdDGNStarcos3_2_SSEC_254)) {
			// Rejected before the super check, so other products can still claim the card.
			return false;
		}
		return super.accept(cardProductFactory, cardConnection);
	}

	protected boolean checkImageId(ICardConnection cardConnection,
			byte[]... ids) {
		try {
			// The PDO is read with GET DATA for data object DF20.
			byte[] pdo = getPrivateDataObject(cardConnection);
			for (Iterator iter = Iso7816BerElement.parseTemplate(pdo, 0,
					pdo.length).iterator(); iter.hasNext();) {
				TlvElement e = (TlvElement) iter.next();
				// Only the first 9F68 element decides; later elements are never examined.
				if (e.getIdentifier() == 0x9f68) {
					byte[] value = e.getValue();
					// A value shorter than 20 bytes counts as a mismatch, not as an absent image
					// ID.
					if (value.length < (20)) {
						return false;
					}
					byte[] imageID = new byte[4];
					// The image ID sits at bytes 8 to 11 of the 9F68 value.
					System.arraycopy(value, 8, imageID, 0, imageID.length);
					for (byte[] id : ids) {
						if (Arrays.equals(imageID, id)) {
							return true;
						}
					}
					// A 9F68 element whose image ID matches none of the given IDs rejects the
					// card.
					return false;
				}
			}
			// no image ID in the PDO
			return true;
		} catch (Exception e) {
			// Any failure, including an empty or malformed PDO, rejects the card.
			return false;
		}
	}

	protected RequestAPDU createGetData(int dataObject) {
		// Splits the 16-bit tag into P1 and P2, e.g. 0xDF20 gives P1=0xDF and P2=0x20; Le=0
		// requests the full response.
		return new RequestAPDU(0x00, 0xCA, (dataObject >>> 8) & 0xFF,
				dataObject & 0xFF, 0, false);
	}

	/**
	 * Try to determine the restriction for the qes signature from the EF.PWDD,
	 * where RSig is specified
	 * 
	 * @param connection
	 * @return The restriction count, 1 if none could be determined.
	 */
	protected int readRestrictionFromEfPwdd(ICardConnection connection,
			int childRefPin) {
		try {
			IFileSystemApplication fileSystemApplication = (IFileSystemApplication) createCardApplication(
					connection, IFileSystemApplication.class);
			fileSystemApplication.selectDf(
					getCardInfo().lookupFileSelector("AID_QES"), false);
			// The QES DF is selected first because EF.PWDD is read from record 1 under it.
			byte[] recordData = getPwddObject(connection);
			for (Iterator iterTlvPwdd = Iso7816BerElement.parseTemplate(
					recordData, 0, recordData.length).iterator(); iterTlvPwdd
					.hasNext();) {
				TlvElement elementPwdd = (TlvElement) iterTlvPwdd.next();
				if (elementPwdd.getIdentifier() == 0x7b) { // container for PWDD
							// Data
					for (Iterator iterPwddInfo = elementPwdd
							.getTemplate().iterator(); iterPwddInfo.hasNext();) {
						TlvElement pwdInfo = (TlvElement) iterPwddInfo.next();
						// The elements following the matching 0x80 entry in the same 7B template
						// belong to that PIN; the FPC is searched among them.
						if (pwdInfo.getIdentifier() == 0x80) { // childRefPin
							if (TlvTools.asInt(pwdInfo) == childRefPin) {
								while (iterPwddInfo.hasNext()) {
									TlvElement element = (TlvElement) iterPwddInfo.next();
									if (element.getIdentifier() == 0x9f22) { // FPC
										int fpc = TlvTools
												.asUnsignedInt(element);
										if (fpc == 255) {
											// An FPC of 255 is mapped to Integer.MAX_VALUE, i.e.
											// unlimited signings.
											return Integer.MAX_VALUE;
										}
										return fpc;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) { // not fatal, just nop
		}
		// Reached when no 7B template, no matching child reference or no 9F22 entry exists, or on
		// any exception.
		return 1;
	}

	protected byte[] getPrivateDataObject(ICardConnection cardConnection)
			throws CardException {
		RequestAPDU selectEfGdl = createGetData(0xDF20);
		ResponseAPDU responseEfGdl = cardConnection.transmit(selectEfGdl);
		return responseEfGdl.getData();
	}

	protected byte[] getPwddObject(ICardConnection cardConnection)
			throws CardApplicationException {
		IFileSystemApplication fileSystemApplication = (IFileSystemApplication) createCardApplication(
				cardConnection, IFileSystemApplication.class);
		return fileSystemApplication.readRecord(getCardInfo().lookupFileSelector(
				"AID_QES/EF.PWDD"), 1);
	}

}
