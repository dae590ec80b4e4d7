/*
 * Builds the APDU that creates a key object on the card, with class byte 0x80 and instruction
 * 0xE0. createKeyObject encodes the parts into a template, wraps that encoding in a tag 62 element
 * and sends it with P1 0 and P2 7. The getters report the same CLA, INS and command class.
 */
package de.obvara.security.smartcard.product.yubico;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.dataobject.AccessConditions;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleElement;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

public class CmdCreateObject extends AbstractCmd {
	public final static int CLA = 0x80;
	public final static int INS = 0xe0;

	/**
	 * These values go unchanged into the tag 82 element as the key type.
	 */
	public final static byte KEY_TYPE_RSA = 0x51;
	public final static byte KEY_TYPE_ECDSA = 0x52;
	public final static byte KEY_TYPE_3DES = 0x53;

	/*
	 * Builds the create command for a key object: key type (tag 82), object id
	 * (tag 83) and access conditions, wrapped in tag 62.
	 */
	public RequestAPDU createKeyObject(byte keyType, CardFileId objectId, AccessConditions accessConditions) {
		TlvTemplate message = new TlvTemplate();
		message.addElement(new Iso7816SimpleElement(0x82, keyType));
		message.addElement(new Iso7816SimpleElement(0x83, objectId.getBytes()));
		message.addElement(accessConditions.getElement());

		TlvElement element = new Iso7816SimpleElement(0x62, message.getEncoded());
		// The whole tag 62 element, with its tag and length bytes, becomes the command data.
		return new RequestAPDU(CLA, INS, 0, 7, element.getEncoded(), false);
	}

	@Override
	public int getCla() {
		return CLA;
	}

	@Override
	public Class getCommandType() {
		return CmdCreateObject.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

}
