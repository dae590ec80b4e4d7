package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v34.Starcos34Tools;
import de.obvara.tools.tlv.common.TlvElement;

import java.util.Iterator;

/**
 * A card product class for bnotk v1.0 cards
 * 
 * 
 */
public class CardProduct extends CiCardProduct {

	public static final CardFilePath EF_KEYD = new CardFilePath("0013");

	private int cardType;

	public CardProduct() {
		super();
		cardType = 0x00;
	}

	@Override
	public void accepted(ICardProductFactory filter, ICardConnection cardConnection)
			throws CardApplicationException {
		super.accepted(filter, cardConnection);
		try {
			byte[] sn = Starcos34Tools.getSerialNumber(this, cardConnection);
			// Serial numbers shorter than 6 bytes leave cardType at 0x00, which matches none of
			// the isXxx checks.
			if (sn.length >= 6) {
				// Card type is the low nibble of byte 4 plus the high nibble of byte 5. For
				// example, 0x?2 and 0x1? give 2 + 1 = 3, which is MULTI.
				cardType = (sn[4] & 0x0f) + ((sn[5] & 0xf0) >> 4);
			}
		} catch (CardApplicationException ce) {
			// use default
			cardType = 0x01;
		}
	}

	@Override
	protected int createQSigRestriction(ICardConnection cardConnection) throws CardApplicationException {
		try {
			IPinInfo pinInfo = getCardInfo().lookupPinInfo("PIN.QES");
			int keydIndex = Integer.parseInt(pinInfo.lookupProperty("keyd_index"));
			IFileSystemApplication fsApp = createCardApplication(cardConnection, IFileSystemApplication.class);
			fsApp.selectDf(pinInfo.getDirectory(), false);
			byte[] record = fsApp.readRecord(EF_KEYD, keydIndex);
			if (record == null) {
				return -1;
			}
			Iterator iteratorTagged = Iso7816BerElement.parseTemplate(record, 0, record.length).iteratorTagged(0x7b);
			while (iteratorTagged.hasNext()) {
				TlvElement next = (TlvElement) iteratorTagged.next();
				// A 7B element without an A4 child is skipped, and the search goes on with the
				// next 7B element.
				next = next.getTemplate().getElementTagged(0xa4);
				if (next != null) {
					next = next.getTemplate().getElementTagged(0x9f22);
					if (next != null) {
						byte[] value = next.getValue();
						if (value != null && value.length > 0) {
							return value[0];
						}
					}
				}
			}
			// no restriction found
			return -1;

		} catch (Exception e) {
			// no restriction for pin possible ...
			return -1;
		}

	}

	/**
	 * @return The bnotk term card type of this card.
	 */
	public int getCardType() {
		return cardType;
	}

	/**
	 * @return Whether this is a bnotk terminal card of type ADVANCED
	 */
	public boolean isAdvanced() {
		return getCardType() == 0x01;
	}

	/**
	 * @return Whether this is a bnotk terminal card of type BATCH
	 */
	public boolean isBatch() {
		return getCardType() == 0x04;
	}

	/**
	 * @return Whether this is a bnotk terminal card of type MULTI
	 */
	public boolean isMulti() {
		return getCardType() == 0x03;
	}

	/**
	 * @return Whether this is a bnotk terminal card of type STANDARD
	 */
	public boolean isStandard() {
		return getCardType() == 0x02;
	}

}
