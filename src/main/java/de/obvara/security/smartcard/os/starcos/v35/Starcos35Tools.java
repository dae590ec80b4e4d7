/*
 * Static helpers that query a Starcos 3.5 card: build GET DATA commands, read the image id, read
 * and parse the key descriptor records, look up values for one PIN and read the serial number.
 * getKeyDObjects reads EF_KEYD without selecting a directory itself, so the two PIN lookups first
 * select the PIN's DF. Those lookups catch every exception and return a fixed default, so a
 * failing card or an unparsable record looks the same as a missing entry.
 */
package de.obvara.security.smartcard.os.starcos.v35;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ArrayIterator;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.IOException;
import java.util.Iterator;

/**
 * This class is a utility class for card file utilities not bound to a specific
 * card object.
 * 
 */
public class Starcos35Tools {

	static public final CardFilePath EF_KEYD = new CardFilePath("0013");

	static public final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	static public RequestAPDU createGetData(int id) {
		// P1 and P2 are the high and low bytes of the data id, so 0x9F67 gives P1 0x9F and P2
		// 0x67; any bits above the low 16 are dropped.
		return new RequestAPDU(0xA0, 0xCA, (id >>> 8) & 0xFF, (id & 0xFF), 0, false);
	}

	static public byte[] getImageID(ICardProduct product, ICardConnection connection) throws CardException {
		RequestAPDU request = createGetData(0x9F67);
		ResponseAPDU response = connection.transmit(request);
		// The response data is returned as is, with no parsing.
		return response.getData();
	}

	static public Iterator<KeyDObject> getKeyDObjects(ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		IFileSystemApplication fs = product.createCardApplication(connection,
				IFileSystemApplication.class);
		byte[][] records = fs.readRecords(EF_KEYD, -1);
		// Records are parsed one at a time as the iterator advances, so a malformed record
		// surfaces from next() as an IllegalArgumentException wrapping the IOException.
		return new ConversionIterator<byte[], KeyDObject>(new ArrayIterator(records)) {
			@Override
			protected KeyDObject createTargetObject(byte[] value) {
				TlvTemplate template;
				try {
					template = Iso7816BerElement.parseTemplate(value, 0, value.length);
					return new KeyDObject(template);
				} catch (IOException e) {
					throw new IllegalArgumentException(e);
				}
			}
		};
	}

	static public int getLifeCycleState(ICardProduct product, ICardConnection connection, IPinInfo pinInfo) {
		try {
			IFileSystemApplication fs = product.createCardApplication(connection,
					IFileSystemApplication.class);
			fs.selectDf(pinInfo.getDirectory(), false);
			Iterator<KeyDObject> it = getKeyDObjects(product, connection);
			while (it.hasNext()) {
				KeyDObject keyD = it.next();
				// Only the low seven bits are compared, so a PIN reference of 0x81 matches a key
				// record with id 0x01.
				if ((keyD.getReferenceId() & 0x7F) == (pinInfo.getReference() & 0x7F)) {
					return keyD.getLifeCycleState();
				}
			}
			// No matching record gives the same state as a record that lacks the LCS element.
			return KeyDObject.LCS_ACTIVATED;
		} catch (Exception e) {
			// Any failure, including selection errors and parse errors from the iterator, is also
			// reported as activated.
			return KeyDObject.LCS_ACTIVATED;
		}
	}

	static public int getSecurityStatusEvaluationCounter(ICardProduct product, ICardConnection connection,
			IPinInfo pinInfo, int eventTag) {
		try {
			IFileSystemApplication fs = product.createCardApplication(connection,
					IFileSystemApplication.class);
			fs.selectDf(pinInfo.getDirectory(), false);
			Iterator<KeyDObject> it = getKeyDObjects(product, connection);
			while (it.hasNext()) {
				KeyDObject keyD = it.next();
				if ((keyD.getReferenceId() & 0x7F) != (pinInfo.getReference() & 0x7F)) {
					continue;
				}
				// Only the security environment with reference 0 is consulted, and a key without
				// it yields 1.
				KeyDSeObject keyDSe = keyD.getSecurityEnvironment(0);
				if (keyDSe == null) {
					return 1;
				}
				// Can return -1 when the event tag or its SSEC is missing or the counter is 0xFF.
				return keyDSe.getSecurityStatusEvaluationCounter(eventTag);
			}
			// A PIN with no matching key record, like any exception below, yields 1.
			return 1;
		} catch (Exception e) {
			return 1;
		}
	}

	static public String getSerialNumber(ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		IFileSystemApplication fs = product.createCardApplication(connection,
				IFileSystemApplication.class);
		try {
			byte[] bytes = fs.readBinaryCached(EF_GDO);
			// Content of two bytes or fewer cannot carry a value, so "00" is returned before
			// parsing.
			if (bytes.length <= 2) {
				return "00";
			}
			TlvElement element = Iso7816BerElement.parseElement(bytes, 0, bytes.length);
			if (element == null) {
				return "00";
			}
			// Each value byte becomes two hex digits, so a three-byte value gives six characters.
			return HexTools.bytesToHexString(element.getValue());
		} catch (CardFileNotFoundException e) {
			// A card without the file gets the same "00" as an empty one; parse errors, by
			// contrast, are rethrown.
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	private Starcos35Tools() {
		super();
	}

}
