/*
 * Reads the QSig restriction value from the key description of the PIN labelled PIN.CH.QES1. The
 * PIN's keyd_index property selects a record in EF 0013 of the PIN's directory, and the value is
 * taken from a BER-TLV structure in that record. Any failure along the way yields -1.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.tlv.common.TlvElement;

import java.util.Iterator;

public class CardProduct extends CiCardProduct {

	private static final byte[] SIGNATURE_RESTRICTION_COUNT_MARKER = new byte[] {
			(byte) 0x9f, 0x22, 0x01 };

	public static final int KEYD_QSIG_RECORD_NUMBER = 1;

	public static final CardFilePath EF_KEYD = new CardFilePath("0013");

	public CardProduct() {
		super();
	}

	@Override
	protected int createQSigRestriction(ICardConnection cardConnection)
			throws CardApplicationException {
		try {
			IPinInfo pinInfo = getCardInfo().lookupPinInfo("PIN.CH.QES1");
			// A missing PIN or property, or a non-numeric index, fails here and ends in the catch,
			// giving -1.
			int index = Integer.parseInt(pinInfo.lookupProperty("keyd_index"));
			IFileSystemApplication fileSystemApplication = createCardApplication(
					cardConnection, IFileSystemApplication.class);
			fileSystemApplication.selectDf(pinInfo.getDirectory(), false);
			byte[] keyd = fileSystemApplication.readRecord(EF_KEYD, index);
			if (keyd != null) {
				// Each 0x7b element is searched for a nested 0xA4 (164) element that holds a
				// 0x9f22 element. The first such element with a non-empty value ends the search
				// and its first byte is returned, e.g. value {0x64} gives 100.
				Iterator iterator = Iso7816BerElement.parseTemplate(keyd, 0,
						keyd.length).iteratorTagged(0x7b);
				while (iterator.hasNext()) {
					TlvElement element = (TlvElement) iterator.next();
					TlvElement elem2 = element.getTemplate().getElementTagged(
							164);
					if (elem2 != null) {
						TlvElement elem3 = elem2.getTemplate()
								.getElementTagged(0x9f22);
						if (elem3 != null) {
							byte[] value = elem3.getValue();
							if (value != null && value.length > 0) {
								return value[0];
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return -1;
	}

}
